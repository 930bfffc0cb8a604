/*
 * Builds the /hammer command tree. The bare command reports the mod version, reload re-reads the
 * config into Hammer.config, and docs sends a documentation link. Hammer's registration callback
 * calls register for each new dispatcher.
 */
package app.evtatia.hammer.commands

import app.evtatia.hammer.Hammer
import app.evtatia.hammer.config.HammerConfig
import com.mojang.brigadier.CommandDispatcher
import net.fabricmc.loader.api.FabricLoader
import net.minecraft.commands.CommandSourceStack
import net.minecraft.commands.Commands
import net.minecraft.network.chat.Component
import net.minecraft.resources.Identifier
import net.minecraft.server.permissions.PermissionLevel

object HammerCommand {
    fun register(dispatcher: CommandDispatcher<CommandSourceStack>) {
        val modContainer = FabricLoader.getInstance().getModContainer(Hammer.MOD_ID)
        // The version is resolved once per registration rather than per execution, and falls back
        // to "unknown" if the container isn't found.
        val version = modContainer.map { it.metadata.version.friendlyString }.orElse("unknown")

        // The reload branch carries a requires check, so sources that fail the
        // hammer:command.reload permission check can't run it.
        dispatcher.register(
            Commands.literal("hammer")
                .executes { ctx ->
                    ctx.source.sendSystemMessage(Component.literal("§6Hammer §fv$version"))
                    // Returning 1 reports one successful execution to Brigadier, and the other
                    // branches do the same.
                    1
                }
                .then(
                    Commands.literal("reload")
                        .requires { source ->
                            source.checkPermission(Identifier.fromNamespaceAndPath(Hammer.MOD_ID, "command.reload"), PermissionLevel.MODERATORS)
                        }
                        .executes { ctx ->
                            Hammer.config = HammerConfig.reload()
                            // The config is replaced before this message is sent, so if reload
                            // throws, no confirmation is sent.
                            ctx.source.sendSystemMessage(Component.literal("§aHammer config reloaded!"))
                            1
                        }
                )
                .then(
                    Commands.literal("docs")
                        .executes { ctx ->
                            ctx.source.sendSystemMessage(Component.literal("§6Docs: §fhttps://docs.example"))
                            1
                        }
                )
        )
    }
}
