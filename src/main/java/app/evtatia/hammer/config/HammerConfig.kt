/*
 * Holds the mod's nested teleport settings as immutable data classes with built-in defaults,
 * stored as pretty-printed JSON in the loader's config directory. On first run, load writes the
 * defaults to that file so it can be edited; later calls parse it with Gson.
 */
package app.evtatia.hammer.config

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.io.File
import net.fabricmc.loader.api.FabricLoader

data class HammerConfig(
    val tpa: TpaConfig = TpaConfig(),
) {
    data class TpaConfig(
        val general: General = General(),
        val crossDimensionTeleport: CrossDimensionTeleport = CrossDimensionTeleport(),
        val back: Back = Back(),
        val deathRestrictions: DeathRestrictions = DeathRestrictions(),
    ) {
        data class General(
            val enabled: Boolean = true,
            val duration: Int = 15,
            val expiry: Int = 120,
            val riddenMobFollows: Boolean = true,
        )

        data class CrossDimensionTeleport(
            val enabled: Boolean = true,
            val defaultAllow: Boolean = false,
            val goingTo: Map<String, Boolean> = mapOf(
                "minecraft:the_end" to true,
                "minecraft:the_nether" to true,
                "minecraft:overworld" to false,
            ),
        ) {
            /**
             * A disabled section returns false for every dimension. Otherwise an explicit map
             * entry wins over defaultAllow: with the defaults, "minecraft:the_end" gives true,
             * "minecraft:overworld" gives false, and any unlisted dimension falls back to false.
             */
            fun allowedTo(destinationDimensionId: String): Boolean {
                if (!enabled) return false
                return goingTo.getOrDefault(destinationDimensionId, defaultAllow)
            }
        }

        data class Back(
            val enabled: Boolean = true,
            val duration: Int = 15,
        )

        data class DeathRestrictions(
            val enabled: Boolean = true,
            val deathTimeout: Int = 720,
            val clearTimeoutOnReturn: Boolean = true,
            val deathBlockRadius: Double = 100.0,
        )
    }

    companion object {
        private val GSON: Gson = GsonBuilder().setPrettyPrinting().create()
        /**
         * Written as a getter, so the path is resolved from the loader on each access instead of
         * once.
         */
        private val configFile: File
            get() = FabricLoader.getInstance().configDir.resolve("hammer.json").toFile()

        fun load(): HammerConfig {
            if (!configFile.exists()) {
                val config = HammerConfig()
                configFile.writeText(GSON.toJson(config))
                return config
            }
            return GSON.fromJson(configFile.readText(), HammerConfig::class.java)
        }

        /**
         * Returns a newly parsed instance, so callers must swap out any reference they already
         * hold.
         */
        fun reload(): HammerConfig {
            return load()
        }
    }
}
