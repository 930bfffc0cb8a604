/*
 * Holds one death: its position, its dimension id as text, and its time in milliseconds.
 */
package app.evtatia.hammer.tpa

import net.minecraft.world.phys.Vec3

data class DeathRecord(
    val pos: Vec3,
    val dimension: String, // "minecraft:overworld" etc
    val timestamp: Long
)
