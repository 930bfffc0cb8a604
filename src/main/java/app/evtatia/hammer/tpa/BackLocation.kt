/*
 * Pairs a world position with its dimension key to mark one place.
 */
package app.evtatia.hammer.tpa

import net.minecraft.resources.ResourceKey
import net.minecraft.world.level.Level
import net.minecraft.world.phys.Vec3

data class BackLocation(
    val pos: Vec3,
    val dimension: ResourceKey<Level>
)
