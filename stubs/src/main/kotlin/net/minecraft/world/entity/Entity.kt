// Stand-in for Minecraft's entities: a thing at a position in a level, which may ride another. A
// living entity can die; a teleport is shown as "WHO -> DIMENSION X Y Z".
package net.minecraft.world.entity

import java.util.UUID
import net.minecraft.network.chat.Component
import net.minecraft.server.level.ServerLevel
import net.minecraft.world.phys.Vec3

open class Entity(private var level: ServerLevel, private var position: Vec3, val name: Component) {
    val uuid: UUID = UUID.randomUUID()
    val x get() = position.x
    val y get() = position.y
    val z get() = position.z
    var yRot = 0f
        private set
    var xRot = 0f
        private set
    var vehicle: Entity? = null
        private set

    fun level() = level

    fun position() = position

    /** The host's part: the entity walks, or goes through a portal, to the given spot. */
    fun moveTo(level: ServerLevel, position: Vec3) {
        this.level = level
        this.position = position
    }

    fun teleportTo(level: ServerLevel, x: Double, y: Double, z: Double, relatives: Set<Relative>, yRot: Float, xRot: Float, resetCamera: Boolean): Boolean {
        moveTo(level, Vec3(x, y, z))
        this.yRot = yRot
        this.xRot = xRot
        level.server.output("${name.string} -> ${level.dimension().identifier()} $x $y $z")
        return true
    }

    fun startRiding(entity: Entity, force: Boolean, sendEvent: Boolean): Boolean {
        vehicle = entity
        return true
    }

    fun stopRiding() {
        vehicle = null
    }
}

open class LivingEntity(level: ServerLevel, position: Vec3, name: Component) : Entity(level, position, name) {
    var isDeadOrDying = false
}

/** Stand-in for the coordinates a teleport takes as relative; the mod passes none. */
enum class Relative
