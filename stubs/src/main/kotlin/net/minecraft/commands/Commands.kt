// Stand-in for Minecraft's Commands: the node builders for the server's command source, and the kind
// of server the commands are built for.
package net.minecraft.commands

import com.mojang.brigadier.arguments.StringArgumentType
import com.mojang.brigadier.builder.LiteralArgumentBuilder
import com.mojang.brigadier.builder.RequiredArgumentBuilder

object Commands {
    fun literal(name: String) = LiteralArgumentBuilder<CommandSourceStack>(name)

    fun argument(name: String, type: StringArgumentType) = RequiredArgumentBuilder<CommandSourceStack>(name, type)

    enum class CommandSelection { DEDICATED, INTEGRATED }
}

/** Stand-in for the registries a command may read; the mod reads none. */
class CommandBuildContext
