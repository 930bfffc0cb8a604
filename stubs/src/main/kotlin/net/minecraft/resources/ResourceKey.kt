// Stand-in for Minecraft's ResourceKey: the identifier of a registered thing, such as a dimension.
package net.minecraft.resources

data class ResourceKey<T>(private val id: Identifier) {
    fun identifier() = id
}
