// Stand-in for Minecraft's action-bar packet: the text shown above a player's hotbar.
package net.minecraft.network.protocol.game

import net.minecraft.network.chat.Component

class ClientboundSetActionBarTextPacket(val text: Component)
