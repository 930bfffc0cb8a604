// Stand-in for Fabric's entrypoint types: the loader calls each mod's main entrypoint at start, and
// its client entrypoint on a client.
package net.fabricmc.api

fun interface ModInitializer {
    fun onInitialize()
}

fun interface ClientModInitializer {
    fun onInitializeClient()
}
