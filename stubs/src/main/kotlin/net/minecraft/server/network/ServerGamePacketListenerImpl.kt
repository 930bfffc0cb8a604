// Stand-in for a player's connection: the packets the mod sends reach the player's screen.
package net.minecraft.server.network

import net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket
import net.minecraft.server.level.ServerPlayer

class ServerGamePacketListenerImpl(private val player: ServerPlayer) {
    fun send(packet: ClientboundSetActionBarTextPacket) =
        player.level().server.output("[${player.name.string} action bar] ${packet.text}")
}
