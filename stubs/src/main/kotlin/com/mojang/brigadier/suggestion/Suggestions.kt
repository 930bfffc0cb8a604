// Stand-in for Brigadier's suggestion classes: what Tab offers for the argument under the cursor.
package com.mojang.brigadier.suggestion

import com.mojang.brigadier.context.CommandContext
import java.util.concurrent.CompletableFuture

fun interface SuggestionProvider<S> {
    fun getSuggestions(context: CommandContext<S>, builder: SuggestionsBuilder): CompletableFuture<Suggestions>
}

class SuggestionsBuilder(input: String, start: Int) {
    /** The text typed so far of the argument. */
    val remaining: String = input.substring(start)
    private val result = mutableListOf<String>()

    fun suggest(text: String) = apply { result.add(text) }

    fun build() = Suggestions(result.toList())
}

class Suggestions(val list: List<String>)
