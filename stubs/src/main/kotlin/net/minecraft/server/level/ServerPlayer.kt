// Stand-in for Minecraft's ServerPlayer: a player logged in to the stand-in server. What he is sent
// is shown as "[NAME] text", his action bar as "[NAME action bar] text".
package net.minecraft.server.level

import net.minecraft.network.chat.Component
import net.minecraft.server.network.ServerGamePacketListenerImpl
import net.minecraft.server.permissions.PermissionLevel
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.phys.Vec3

class ServerPlayer(level: ServerLevel, position: Vec3, name: String) : LivingEntity(level, position, Component.literal(name)) {
    val connection = ServerGamePacketListenerImpl(this)
    var permissionLevel = PermissionLevel.ALL

    fun sendSystemMessage(message: Component) = level().server.output("[${name.string}] $message")
}
