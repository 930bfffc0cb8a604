// Stand-in for Fabric Loader: finds each mod's fabric.mod.json on the classpath, calls its
// entrypoints (a Kotlin object is its INSTANCE), tells a mod's version and gives the config folder.
package net.fabricmc.loader.api

import com.google.gson.Gson
import java.nio.file.Files
import java.nio.file.Path
import java.util.Optional
import net.fabricmc.api.ClientModInitializer
import net.fabricmc.api.ModInitializer

class FabricLoader private constructor(private val gameDir: Path) {
    private class ModJson(val id: String = "", val version: String = "", val entrypoints: Map<String, List<String>> = emptyMap())

    private val mods = Thread.currentThread().contextClassLoader.getResources("fabric.mod.json").toList()
        .map { Gson().fromJson(it.readText(), ModJson::class.java) }

    val configDir: Path
        get() = Files.createDirectories(gameDir.resolve("config"))

    fun getModContainer(id: String): Optional<ModContainer> =
        Optional.ofNullable(mods.firstOrNull { it.id == id }?.let { ModContainer(ModMetadata(Version(it.version))) })

    private fun <T> entrypoints(key: String, type: Class<T>): List<T> = mods.flatMap { it.entrypoints[key].orEmpty() }.map { name ->
        val entrypoint = Class.forName(name)
        type.cast(runCatching { entrypoint.getField("INSTANCE").get(null) }.getOrElse { entrypoint.getDeclaredConstructor().newInstance() })
    }

    companion object {
        private lateinit var instance: FabricLoader

        fun getInstance() = instance

        /** The host's part: loads the mods of a game in gameDir and calls their entrypoints. */
        fun start(gameDir: Path, client: Boolean) {
            instance = FabricLoader(gameDir)
            instance.entrypoints("main", ModInitializer::class.java).forEach { it.onInitialize() }
            if (client) instance.entrypoints("client", ClientModInitializer::class.java).forEach { it.onInitializeClient() }
        }
    }
}

class ModContainer(val metadata: ModMetadata)

class ModMetadata(val version: Version)

class Version(val friendlyString: String)
