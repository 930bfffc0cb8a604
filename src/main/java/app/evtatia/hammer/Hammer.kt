/*
 * Sets up the mod's server side once at load. It loads the config, then builds a DeathTracker and
 * a TpaManager that is given that same tracker. It then hooks command registration and the
 * end-of-tick event, which drives both objects. The three globals are lateinit, so reading them
 * before onInitialize runs throws.
 */
package app.evtatia.hammer

import app.evtatia.hammer.commands.HammerCommand
import app.evtatia.hammer.commands.TpaCommand
import app.evtatia.hammer.config.HammerConfig
import app.evtatia.hammer.tpa.DeathTracker
import app.evtatia.hammer.tpa.TpaManager
import net.fabricmc.api.ModInitializer
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents
import net.minecraft.resources.Identifier
import org.slf4j.Logger
import org.slf4j.LoggerFactory

object Hammer : ModInitializer {
	const val MOD_ID = "hammer"

	val LOGGER: Logger = LoggerFactory.getLogger(MOD_ID)
	/**
	 * A var so the reload subcommand can swap in a freshly loaded config.
	 */
	lateinit var config: HammerConfig
	lateinit var tpaManager: TpaManager
	lateinit var deathTracker: DeathTracker

	override fun onInitialize() {
		config = HammerConfig.load()
		deathTracker = DeathTracker()
		// The tracker must be created first because TpaManager takes it in its constructor.
		tpaManager = TpaManager(deathTracker)

		// Runs on every dispatcher build, registering both commands on each new dispatcher.
		CommandRegistrationCallback.EVENT.register { dispatcher, _, _ ->
			HammerCommand.register(dispatcher)
			TpaCommand.register(dispatcher)
		}

		deathTracker.registerEvents()

		// -- Server tick: advance the TPA manager and the death tracker --
		ServerTickEvents.END_SERVER_TICK.register { server ->
			tpaManager.tick(server)
			// Runs after the TPA tick on the same server tick and checks every online player.
			for (player in server.playerList.players) {
				deathTracker.checkReturnClear(player)
			}
		}

		LOGGER.info("hamium reference")
	}

	/**
	 * Prefixes the mod namespace, so id("x") yields hammer:x.
	 */
	fun id(path: String): Identifier = Identifier.fromNamespaceAndPath(MOD_ID, path)
}
