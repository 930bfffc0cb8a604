// Stand-in for Minecraft's DamageSource: what killed an entity; the mod reads nothing of it.
package net.minecraft.world.damagesource

class DamageSource
