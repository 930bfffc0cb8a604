// Stand-in for Fabric API's Event: the listeners registered, in order, and an invoker, made from
// them, that the host fires.
package net.fabricmc.fabric.api.event

class Event<T>(private val invokerOf: (List<T>) -> T) {
    private val listeners = mutableListOf<T>()

    fun register(listener: T) {
        listeners.add(listener)
    }

    fun invoker(): T = invokerOf(listeners)
}
