// Stand-in for Minecraft's ServerLevel: a dimension on the server that runs it.
package net.minecraft.server.level

import net.minecraft.resources.ResourceKey
import net.minecraft.server.MinecraftServer
import net.minecraft.world.level.Level

class ServerLevel(val server: MinecraftServer, dimension: ResourceKey<Level>) : Level(dimension)
