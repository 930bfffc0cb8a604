// Stand-in for Brigadier's CommandDispatcher: holds the registered command trees, runs typed input
// through them and lists what Tab offers for a partial input.
package com.mojang.brigadier

import com.mojang.brigadier.builder.ArgumentBuilder
import com.mojang.brigadier.builder.LiteralArgumentBuilder
import com.mojang.brigadier.builder.RequiredArgumentBuilder
import com.mojang.brigadier.context.CommandContext
import com.mojang.brigadier.exceptions.CommandSyntaxException
import com.mojang.brigadier.suggestion.SuggestionsBuilder

class CommandDispatcher<S> {
    private val root = LiteralArgumentBuilder<S>("")

    fun register(command: ArgumentBuilder<S>) {
        root.then(command)
    }

    fun execute(input: String, source: S): Int {
        val parse = parse(input, source, toEnd = true)
        val command = parse.node.command.takeIf { parse.cursor == input.length }
            ?: throw CommandSyntaxException("Unknown or incomplete command: $input")
        return command.run(parse.context)
    }

    fun getCompletionSuggestions(input: String, source: S): List<String> {
        val parse = parse(input, source, toEnd = false)
        return parse.node.children.values.filter { it.requirement.test(source) }
            .flatMap { it.listSuggestions(parse.context, SuggestionsBuilder(input, parse.cursor)).join().list }
    }

    private class Parse<S>(val node: ArgumentBuilder<S>, val context: CommandContext<S>, val cursor: Int)

    // Walks down the tree a word at a time through the nodes the source may use. For completion the
    // word under the cursor, the last one, is left unread.
    private fun parse(input: String, source: S, toEnd: Boolean): Parse<S> {
        val arguments = mutableMapOf<String, String>()
        var node: ArgumentBuilder<S> = root
        var cursor = 0
        while (cursor < input.length) {
            val (child, end) = node.children.values.filter { it.requirement.test(source) }
                .firstNotNullOfOrNull { child -> child.read(input, cursor)?.let { child to it } } ?: break
            if (end == input.length && !toEnd) break
            if (child is RequiredArgumentBuilder) arguments[child.name] = input.substring(cursor, end)
            node = child
            cursor = minOf(end + 1, input.length)
        }
        return Parse(node, CommandContext(source, arguments), cursor)
    }
}
