// Stand-in for Minecraft's Level: one dimension of the world.
package net.minecraft.world.level

import net.minecraft.resources.ResourceKey

open class Level(private val dimension: ResourceKey<Level>) {
    fun dimension() = dimension
}
