// Stand-in for Fabric API's ServerLivingEntityEvents: ALLOW_DEATH is fired when a living entity is
// about to die; the first listener that answers false keeps it alive.
package net.fabricmc.fabric.api.entity.event.v1

import net.fabricmc.fabric.api.event.Event
import net.minecraft.world.damagesource.DamageSource
import net.minecraft.world.entity.LivingEntity

object ServerLivingEntityEvents {
    val ALLOW_DEATH = Event<AllowDeath> { listeners ->
        AllowDeath { entity, damageSource, damageAmount -> listeners.all { it.allowDeath(entity, damageSource, damageAmount) } }
    }

    fun interface AllowDeath {
        fun allowDeath(entity: LivingEntity, damageSource: DamageSource, damageAmount: Float): Boolean
    }
}
