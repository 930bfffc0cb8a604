// Stand-in for Minecraft's CommandSourceStack: who runs a command, with which permission level, and
// where the replies go: to the player, or to the console as [Server].
package net.minecraft.commands

import com.mojang.brigadier.exceptions.CommandSyntaxException
import net.minecraft.network.chat.Component
import net.minecraft.resources.Identifier
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerPlayer
import net.minecraft.server.permissions.PermissionLevel

class CommandSourceStack(val server: MinecraftServer, private val player: ServerPlayer?, private val permissionLevel: PermissionLevel) {
    val playerOrException: ServerPlayer
        get() = player ?: throw CommandSyntaxException("A player is required to run this command here")

    fun sendSystemMessage(message: Component) {
        if (player != null) player.sendSystemMessage(message) else server.output("[Server] $message")
    }

    fun checkPermission(permission: Identifier, level: PermissionLevel): Boolean = permissionLevel >= level
}
