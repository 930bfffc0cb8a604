// Stand-in for Minecraft's SharedSuggestionProvider: offers the names that start with what is typed.
package net.minecraft.commands

import com.mojang.brigadier.suggestion.Suggestions
import com.mojang.brigadier.suggestion.SuggestionsBuilder
import java.util.concurrent.CompletableFuture

object SharedSuggestionProvider {
    fun suggest(names: Iterable<String>, builder: SuggestionsBuilder): CompletableFuture<Suggestions> {
        names.filter { it.startsWith(builder.remaining, ignoreCase = true) }.forEach { builder.suggest(it) }
        return CompletableFuture.completedFuture(builder.build())
    }
}
