// Stand-in for Brigadier's StringArgumentType: a single word, or the rest of the input.
package com.mojang.brigadier.arguments

import com.mojang.brigadier.context.CommandContext

class StringArgumentType private constructor(private val greedy: Boolean) {
    /** Where the argument starting at cursor ends; null when nothing is there to read. */
    fun read(input: String, cursor: Int): Int? {
        val end = if (greedy) input.length else input.indexOf(' ', cursor).takeIf { it >= 0 } ?: input.length
        return end.takeIf { it > cursor }
    }

    companion object {
        fun word() = StringArgumentType(greedy = false)

        fun greedyString() = StringArgumentType(greedy = true)

        fun getString(context: CommandContext<*>, name: String): String =
            context.arguments[name] ?: throw IllegalArgumentException("No such argument '$name' exists on this command")
    }
}
