/*
 * Records where players die and uses those records to refuse teleports to recent death spots.
 * registerEvents hooks deaths and fills an in-memory list for each UUID; isBlocked and
 * checkReturnClear read and prune that same list, so nothing is recorded until registerEvents has
 * run.
 */
package app.evtatia.hammer.tpa

import app.evtatia.hammer.Hammer
import java.util.UUID
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents
import net.minecraft.network.chat.Component
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.phys.Vec3

class DeathTracker {
    private val deaths = mutableMapOf<UUID, MutableList<DeathRecord>>()

    fun registerEvents() {
        // Never vetoes a death: the handler always returns true and only stores the player's spot
        // while restrictions are enabled.
        ServerLivingEntityEvents.ALLOW_DEATH.register { entity, _, _ ->
            if (entity is ServerPlayer) {
                val cfg = Hammer.config.tpa.deathRestrictions
                if (cfg.enabled) {
                    val record = DeathRecord(
                        pos = entity.position(),
                        dimension = entity.level().dimension().identifier().toString(),
                        timestamp = System.currentTimeMillis()
                    )
                    deaths.getOrPut(entity.uuid) { mutableListOf() }.add(record)
                }
            }
            true
        }
    }

    fun isBlocked(player: ServerPlayer, targetPos: Vec3, targetDimension: String): Boolean {
        val cfg = Hammer.config.tpa.deathRestrictions
        if (!cfg.enabled) return false
        
        val records = deaths[player.uuid] ?: return false
        // deathTimeout is in minutes; for example, 5 becomes 300000 ms.
        val timeoutMs = cfg.deathTimeout * 60_000L
        val now = System.currentTimeMillis()
        
        // Remove expired
        records.removeIf { now - it.timestamp > timeoutMs }
        
        // A teleport is blocked only when an unexpired record has the same dimension string and
        // lies within deathBlockRadius, boundary included.
        return records.any { record ->
            record.dimension == targetDimension && record.pos.distanceTo(targetPos) <= cfg.deathBlockRadius
        }
    }

    fun checkReturnClear(player: ServerPlayer) {
        val cfg = Hammer.config.tpa.deathRestrictions
        if (!cfg.enabled || !cfg.clearTimeoutOnReturn) return
        if (player.isDeadOrDying) return

        val records = deaths[player.uuid] ?: return
        val playerPos = player.position()
        val dim = player.level().dimension().identifier().toString()

        val before = records.size
        // Clears nearby records whether they have expired or not; with a radius of 8, a death
        // exactly 8 blocks away is cleared.
        records.removeIf { record ->
            record.dimension == dim && record.pos.distanceTo(playerPos) <= cfg.deathBlockRadius
        }

        if (records.size < before) {
            player.sendSystemMessage(Component.literal("§aYou have returned to your death location. You can TPA here again!"))
        }
    }

    /**
     * Unknown players get an empty list; known players get the stored list itself, which is not
     * pruned here.
     */
    fun getDeaths(uuid: UUID): List<DeathRecord> = deaths[uuid] ?: emptyList()
}
