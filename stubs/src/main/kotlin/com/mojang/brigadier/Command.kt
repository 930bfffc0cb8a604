// Stand-in for Brigadier's Command: what a node runs when the input ends on it.
package com.mojang.brigadier

import com.mojang.brigadier.context.CommandContext

fun interface Command<S> {
    fun run(context: CommandContext<S>): Int
}
