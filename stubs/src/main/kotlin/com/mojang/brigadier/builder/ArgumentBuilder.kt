// Stand-in for Brigadier's node builders. A registered builder is itself the node of the tree.
package com.mojang.brigadier.builder

import com.mojang.brigadier.Command
import com.mojang.brigadier.arguments.StringArgumentType
import com.mojang.brigadier.context.CommandContext
import com.mojang.brigadier.suggestion.SuggestionProvider
import com.mojang.brigadier.suggestion.Suggestions
import com.mojang.brigadier.suggestion.SuggestionsBuilder
import java.util.concurrent.CompletableFuture
import java.util.function.Predicate

abstract class ArgumentBuilder<S>(val name: String) {
    val children = linkedMapOf<String, ArgumentBuilder<S>>()
    var command: Command<S>? = null
        private set
    var requirement: Predicate<S> = Predicate { true }
        private set

    /**
     * A child whose name is already present replaces the earlier one here, unlike Brigadier, which
     * merges the two nodes by adding the new one's children to the old and keeping the old command
     * when the new has none.
     */
    fun then(child: ArgumentBuilder<S>) = apply { children[child.name] = child }

    fun executes(command: Command<S>) = apply { this.command = command }

    fun requires(requirement: Predicate<S>) = apply { this.requirement = requirement }

    /** Where this node's text, starting at cursor, ends in the input; null when it does not match. */
    abstract fun read(input: String, cursor: Int): Int?

    abstract fun listSuggestions(context: CommandContext<S>, builder: SuggestionsBuilder): CompletableFuture<Suggestions>
}

class LiteralArgumentBuilder<S>(name: String) : ArgumentBuilder<S>(name) {
    override fun read(input: String, cursor: Int): Int? =
        (cursor + name.length).takeIf { input.startsWith(name, cursor) && (it == input.length || input[it] == ' ') }

    override fun listSuggestions(context: CommandContext<S>, builder: SuggestionsBuilder): CompletableFuture<Suggestions> {
        if (name.startsWith(builder.remaining, ignoreCase = true)) builder.suggest(name)
        return CompletableFuture.completedFuture(builder.build())
    }
}

class RequiredArgumentBuilder<S>(name: String, private val type: StringArgumentType) : ArgumentBuilder<S>(name) {
    private var suggestions: SuggestionProvider<S>? = null

    fun suggests(provider: SuggestionProvider<S>) = apply { suggestions = provider }

    override fun read(input: String, cursor: Int): Int? = type.read(input, cursor)

    override fun listSuggestions(context: CommandContext<S>, builder: SuggestionsBuilder): CompletableFuture<Suggestions> =
        suggestions?.getSuggestions(context, builder) ?: CompletableFuture.completedFuture(builder.build())
}
