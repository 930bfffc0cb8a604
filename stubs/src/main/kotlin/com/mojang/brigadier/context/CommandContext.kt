// Stand-in for Brigadier's CommandContext: who runs the command and the arguments read for it.
package com.mojang.brigadier.context

class CommandContext<S>(val source: S, internal val arguments: Map<String, String>)
