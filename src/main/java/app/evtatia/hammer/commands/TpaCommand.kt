/*
 * Registers the chat commands of a player-to-player teleport request system and turns each one
 * into a call on the shared Hammer.tpaManager, mapping the enum it returns to colored chat
 * feedback and a Brigadier result of 1 for success or 0 for failure. Every handler resolves the
 * caller with playerOrException, so a non-player source fails with a command error before the
 * manager is touched. Accept and deny each get two aliases built by one helper, and their optional
 * name argument arrives as null when omitted, leaving the manager to pick the request or report
 * AMBIGUOUS. A recipient gets a clickable message whose buttons run the accept or deny command
 * with the sender's name, while suggestion providers read the live player list and the manager's
 * request lists on every completion.
 */
package app.evtatia.hammer.commands

import app.evtatia.hammer.Hammer
import app.evtatia.hammer.tpa.TpaManager

import com.mojang.brigadier.CommandDispatcher
import com.mojang.brigadier.arguments.StringArgumentType
import com.mojang.brigadier.suggestion.SuggestionProvider

import java.util.concurrent.CompletableFuture

import net.minecraft.commands.CommandSourceStack
import net.minecraft.commands.Commands.argument
import net.minecraft.commands.Commands.literal
import net.minecraft.commands.SharedSuggestionProvider
import net.minecraft.network.chat.ClickEvent
import net.minecraft.network.chat.Component
import net.minecraft.network.chat.HoverEvent
import net.minecraft.network.chat.Style
import net.minecraft.server.level.ServerPlayer

/**
 * TPA system: `/tpa`, `/tpahere`, `/tpaccept`, `/tpdeny`, `/tpalist`,
 * `/tpacancel`, `/tpatoggle`, `/back`.
 */
object TpaCommand {

    /**
     * Called on every dispatcher build; it only adds the commands, the tick listener is registered
     * once in Hammer.onInitialize.
     */
    fun register(dispatcher: CommandDispatcher<CommandSourceStack>) {
        // -- /tpa <player> --
        dispatcher.register(
            literal("tpa")
                .then(argument("player", StringArgumentType.word())
                    .suggests(SUGGEST_ONLINE_PLAYERS)
                    .executes { ctx ->
                        val source = ctx.source.playerOrException
                        // The word() argument yields one token, so only a single target can be
                        // named here, unlike /tpahere.
                        val targetName = StringArgumentType.getString(ctx, "player")
                        val target = ctx.source.server.playerList.getPlayerByName(targetName)
                        // Returning before sendRequest means an unknown or offline name never
                        // reaches the manager, so nothing is stored for it.
                        if (target == null) {
                            source.sendSystemMessage(Component.literal("§cPlayer not found."))
                            return@executes 0
                        }
                        // The when is used as an expression over the result enum, so each branch's
                        // last value becomes the command result; only OK yields 1, and a new
                        // SendResult constant will not compile until it gets a branch here.
                        when (Hammer.tpaManager.sendRequest(source, target, isHere = false)) {
                            TpaManager.SendResult.DISABLED -> {
                                source.sendSystemMessage(Component.literal("§cTPA is disabled."))
                                0
                            }
                            TpaManager.SendResult.ALREADY_PENDING -> {
                                source.sendSystemMessage(Component.literal("§cYou already have a pending TPA request to §f${target.name.string}§c."))
                                0
                            }
                            TpaManager.SendResult.RECIPIENT_DISABLED -> {
                                source.sendSystemMessage(Component.literal("§c${target.name.string} has TPA requests disabled."))
                                0
                            }
                            TpaManager.SendResult.OK -> {
                                source.sendSystemMessage(Component.literal("§aTPA request sent to §f${target.name.string}§a. Waiting for response..."))
                                // Only the OK branch notifies the target, and the message embeds
                                // the sender's name so its buttons address this request even when
                                // the target has several pending.
                                target.sendSystemMessage(buildRequestMessage(source.name.string, isHere = false))
                                1
                            }
                        }
                    })
        )

        // -- /tpahere <player(s)> --
        dispatcher.register(
            literal("tpahere")
                .then(argument("players", StringArgumentType.greedyString())
                    .suggests(SUGGEST_ONLINE_PLAYERS)
                    .executes { ctx ->
                        val source = ctx.source.playerOrException
                        // greedyString takes the rest of the input including spaces; trimming
                        // before splitting on runs of whitespace keeps stray spaces from making
                        // empty tokens, e.g. "  Alex   Sam " becomes ["Alex", "Sam"].
                        val input = StringArgumentType.getString(ctx, "players").trim()
                        val tokens = input.split(Regex("\\s+"))
                        val server = ctx.source.server

                        // "all" is matched case-insensitively and only as the first token, and any
                        // later tokens are then ignored, so "ALL Sam" targets every online player
                        // except the caller, compared by UUID.
                        val targets = if (tokens.firstOrNull()?.lowercase() == "all") {
                            server.playerList.players.filter { it.uuid != source.uuid }
                        } else {
                            // Unknown names are reported one by one and dropped, and repeated
                            // names are not removed, so "Alex Alex" passes Alex to sendRequest
                            // twice; the caller's own name is not filtered in this branch.
                            tokens.mapNotNull { name ->
                                val p = server.playerList.getPlayerByName(name)
                                if (p == null) source.sendSystemMessage(Component.literal("§cPlayer not found: $name"))
                                p
                            }
                        }

                        // This is reached when "all" finds nobody else online or when every listed
                        // name was unknown.
                        if (targets.isEmpty()) {
                            source.sendSystemMessage(Component.literal("§cNo valid players specified."))
                            return@executes 0
                        }

                        // sent counts only OK results, and the summary and the result of 1 are
                        // produced however many succeeded; e.g. three targets with one having
                        // requests disabled report "sent to 2 player(s)".
                        var sent = 0
                        for (target in targets) {
                            when (Hammer.tpaManager.sendRequest(source, target, isHere = true)) {
                                // A DISABLED result skips the target without any per-target
                                // message.
                                TpaManager.SendResult.DISABLED -> continue
                                TpaManager.SendResult.ALREADY_PENDING -> {
                                    source.sendSystemMessage(Component.literal("§cYou already have a pending TPA here request to §f${target.name.string}§c."))
                                    continue
                                }
                                TpaManager.SendResult.RECIPIENT_DISABLED -> {
                                    source.sendSystemMessage(Component.literal("§c${target.name.string} has TPA requests disabled."))
                                    continue
                                }
                                TpaManager.SendResult.OK -> {
                                    target.sendSystemMessage(buildRequestMessage(source.name.string, isHere = true))
                                    sent++
                                }
                            }
                        }
                        source.sendSystemMessage(Component.literal("§aTPA here requests sent to §f$sent§a player(s). Waiting for responses..."))
                        1
                    })
        )

        // -- /tpaccept and /tpok --
        registerAccept(dispatcher, "tpaccept")
        // The second literal is a separate registration with the same handlers, so /tpok behaves
        // exactly like /tpaccept.
        registerAccept(dispatcher, "tpok")

        // -- /tpdeny and /tpno --
        registerDeny(dispatcher, "tpdeny")
        registerDeny(dispatcher, "tpno")

        // -- /tpalist --
        dispatcher.register(
            literal("tpalist").executes { ctx ->
                val player = ctx.source.playerOrException
                // The pair is destructured as incoming first and outgoing second, which is why
                // incoming names come from fromUuid and outgoing names from toUuid below.
                val (incoming, outgoing) = Hammer.tpaManager.listRequests(player)
                val server = ctx.source.server
                // A request whose other player is not online is still listed, shown as "?", so the
                // count of entries matches the number of requests.
                val inNames = incoming.map { r ->
                    server.playerList.getPlayer(r.fromUuid)?.name?.string ?: "?"
                }
                val outNames = outgoing.map { r ->
                    server.playerList.getPlayer(r.toUuid)?.name?.string ?: "?"
                }
                // ifEmpty substitutes a one-element list so an empty direction prints "none"
                // rather than nothing after the label.
                player.sendSystemMessage(Component.literal("§6Inbound: §f${inNames.ifEmpty { listOf("none") }.joinToString(", ")}"))
                player.sendSystemMessage(Component.literal("§6Outbound: §f${outNames.ifEmpty { listOf("none") }.joinToString(", ")}"))
                1
            }
        )

        // -- /tpacancel <player?> --
        dispatcher.register(
            literal("tpacancel")
                .executes { ctx -> handleCancel(ctx.source, null) }
                .then(argument("player", StringArgumentType.word())
                    .suggests(SUGGEST_CANCEL_TARGETS)
                    .executes { ctx ->
                        handleCancel(ctx.source, StringArgumentType.getString(ctx, "player"))
                    })
        )

        // Takes no argument; the message depends only on the state that toggle reports after
        // flipping it.
        dispatcher.register(
            literal("tpatoggle")
                .executes { ctx ->
                    val player = ctx.source.playerOrException
                    val nowEnabled = Hammer.tpaManager.toggle(player)
                    if (nowEnabled) {
                        player.sendSystemMessage(Component.literal("§aTPA requests §fenabled§a."))
                    } else {
                        player.sendSystemMessage(Component.literal("§cTPA requests §fdisabled§c. Others cannot send you TPA requests."))
                    }
                    1
                }
        )

        // -- /back --
        dispatcher.register(
            literal("back").executes { ctx ->
                val player = ctx.source.playerOrException
                // STARTED means a stand-still countdown was begun, not that the player has moved;
                // the wait shown is read from config.tpa.back.duration and displayed as seconds.
                when (Hammer.tpaManager.startBack(player)) {
                    TpaManager.BackResult.DISABLED -> {
                        player.sendSystemMessage(Component.literal("§c/back is disabled."))
                        0
                    }
                    TpaManager.BackResult.NONE -> {
                        player.sendSystemMessage(Component.literal("§cNo previous teleport location saved."))
                        0
                    }
                    TpaManager.BackResult.STARTED -> {
                        val secs = Hammer.config.tpa.back.duration
                        player.sendSystemMessage(Component.literal("§eStand still for §f${secs}s§e to teleport back..."))
                        1
                    }
                }
            }
        )
    }

    // =========================================================================
    //  Suggestion providers
    // =========================================================================

    private val SUGGEST_ONLINE_PLAYERS: SuggestionProvider<CommandSourceStack> =
        SuggestionProvider { ctx, builder ->
            val source = ctx.source
            // runCatching lets suggestions work for a non-player source such as the console;
            // senderName is then null and the filter removes nobody.
            val senderName = runCatching { source.playerOrException.name.string }.getOrNull()
            val names = source.server.playerList.players
                .map { it.name.string }
                .filter { it != senderName }
            SharedSuggestionProvider.suggest(names, builder)
        }

    /**
     * Suggests only players who have sent the caller a pending request and are still online, since
     * offline UUIDs drop out in mapNotNull; a non-player source gets an empty suggestion set.
     */
    private val SUGGEST_INBOUND_SENDERS: SuggestionProvider<CommandSourceStack> =
        SuggestionProvider { ctx, builder ->
            val player = runCatching { ctx.source.playerOrException }.getOrNull()
                ?: return@SuggestionProvider CompletableFuture.completedFuture(builder.build())
            val senderUuids = Hammer.tpaManager.inboundSenderUuids(player)
            val names = senderUuids.mapNotNull { uuid ->
                ctx.source.server.playerList.getPlayer(uuid)?.name?.string
            }
            SharedSuggestionProvider.suggest(names, builder)
        }

    /**
     * Offers names from both directions so /tpacancel can complete either side; distinct keeps a
     * player who both sent to and received from the caller from appearing twice, e.g. [Alex] +
     * [Alex, Sam] gives [Alex, Sam].
     */
    private val SUGGEST_CANCEL_TARGETS: SuggestionProvider<CommandSourceStack> =
        SuggestionProvider { ctx, builder ->
            val player = runCatching { ctx.source.playerOrException }.getOrNull()
                ?: return@SuggestionProvider CompletableFuture.completedFuture(builder.build())
            val (incoming, outgoing) = Hammer.tpaManager.listRequests(player)
            val server = ctx.source.server
            val names = (incoming.mapNotNull { r ->
                server.playerList.getPlayer(r.fromUuid)?.name?.string
            } + outgoing.mapNotNull { r ->
                server.playerList.getPlayer(r.toUuid)?.name?.string
            }).distinct()
            SharedSuggestionProvider.suggest(names, builder)
        }

    // =========================================================================
    //  Registration helpers
    // =========================================================================

    private fun registerAccept(dispatcher: CommandDispatcher<CommandSourceStack>, name: String) {
        // The bare literal runs the handler with a null name, and the child argument runs it with
        // the typed name, so both forms share one code path.
        dispatcher.register(
            literal(name)
                .executes { ctx -> handleAccept(ctx.source, null) }
                .then(argument("player", StringArgumentType.word())
                    .suggests(SUGGEST_INBOUND_SENDERS)
                    .executes { ctx ->
                        handleAccept(ctx.source, StringArgumentType.getString(ctx, "player"))
                    })
        )
    }

    /**
     * Mirrors registerAccept, including reuse of SUGGEST_INBOUND_SENDERS, so only senders of
     * pending requests are offered.
     */
    private fun registerDeny(dispatcher: CommandDispatcher<CommandSourceStack>, name: String) {
        dispatcher.register(
            literal(name)
                .executes { ctx -> handleDeny(ctx.source, null) }
                .then(argument("player", StringArgumentType.word())
                    .suggests(SUGGEST_INBOUND_SENDERS)
                    .executes { ctx ->
                        handleDeny(ctx.source, StringArgumentType.getString(ctx, "player"))
                    })
        )
    }

    // =========================================================================
    //  Command handlers
    // =========================================================================

    private fun handleAccept(source: CommandSourceStack, playerName: String?): Int {
        // Each handler returns 1 only on OK and 0 for every other result.
        val player = source.playerOrException
        return when (Hammer.tpaManager.accept(player, playerName)) {
            TpaManager.AcceptResult.OK -> {
                player.sendSystemMessage(Component.literal("§aTeleport accepted."))
                1
            }
            TpaManager.AcceptResult.NONE -> {
                player.sendSystemMessage(Component.literal("§cNo pending requests."))
                0
            }
            TpaManager.AcceptResult.NOT_FOUND -> {
                player.sendSystemMessage(Component.literal("§cRequest not found."))
                0
            }
            TpaManager.AcceptResult.OFFLINE -> {
                player.sendSystemMessage(Component.literal("§cThat player is offline."))
                0
            }
            TpaManager.AcceptResult.AMBIGUOUS -> {
                player.sendSystemMessage(Component.literal("§cYou have multiple requests, specify a player name."))
                0
            }
            // CROSS_DIMENSION and BLOCKED return 0 without sending any message from this handler.
            TpaManager.AcceptResult.CROSS_DIMENSION -> 0
            TpaManager.AcceptResult.BLOCKED -> 0
        }
    }

    private fun handleDeny(source: CommandSourceStack, playerName: String?): Int {
        val player = source.playerOrException
        // Unlike accept, deny has no OFFLINE result, so a request can be refused whether or not
        // its sender is online.
        return when (Hammer.tpaManager.deny(player, playerName)) {
            TpaManager.DenyResult.OK -> {
                player.sendSystemMessage(Component.literal("§cRequest denied."))
                1
            }
            TpaManager.DenyResult.NONE -> {
                player.sendSystemMessage(Component.literal("§cNo pending requests."))
                0
            }
            TpaManager.DenyResult.NOT_FOUND -> {
                player.sendSystemMessage(Component.literal("§cRequest not found."))
                0
            }
            TpaManager.DenyResult.AMBIGUOUS -> {
                player.sendSystemMessage(Component.literal("§cYou have multiple requests, specify a player name."))
                0
            }
        }
    }

    private fun handleCancel(source: CommandSourceStack, playerName: String?): Int {
        val player = source.playerOrException
        // The optional name selects which of the caller's requests to cancel; with null, the
        // manager decides between NONE, AMBIGUOUS and a single match.
        return when (Hammer.tpaManager.cancel(player, playerName)) {
            TpaManager.CancelResult.OK -> {
                player.sendSystemMessage(Component.literal("§cTPA request cancelled."))
                1
            }
            TpaManager.CancelResult.NONE -> {
                player.sendSystemMessage(Component.literal("§cNo pending requests to cancel."))
                0
            }
            TpaManager.CancelResult.NOT_FOUND -> {
                player.sendSystemMessage(Component.literal("§cNo request found with that player."))
                0
            }
            TpaManager.CancelResult.AMBIGUOUS -> {
                player.sendSystemMessage(Component.literal("§cYou have multiple requests, specify a player name."))
                0
            }
        }
    }

    // =========================================================================
    //  Message builders
    // =========================================================================

    private fun buildRequestMessage(senderName: String, isHere: Boolean): Component {
        // isHere reverses who moves: a /tpahere request asks the recipient to be brought to the
        // sender, a /tpa request asks to bring the sender to the recipient.
        val verb = if (isHere) "wants to teleport you to them" else "wants to teleport to you"
        // Clicking runs "/tpaccept <sender>" as if typed, so the named variant is used and the
        // recipient does not hit AMBIGUOUS when holding several requests.
        val accept = Component.literal("§a[✔ Accept]").setStyle(
            Style.EMPTY
                .withClickEvent(ClickEvent.RunCommand("/tpaccept $senderName"))
                .withHoverEvent(HoverEvent.ShowText(Component.literal("Click to accept")))
        )
        // Uses the /tpdeny alias with the same sender name, so the deny button targets the same
        // request as the accept button beside it.
        val deny = Component.literal("§c[✘ Deny]").setStyle(
            Style.EMPTY
                .withClickEvent(ClickEvent.RunCommand("/tpdeny $senderName"))
                .withHoverEvent(HoverEvent.ShowText(Component.literal("Click to deny")))
        )
        // The trailing newline puts the two buttons on a line of their own, separated by one
        // literal space.
        return Component.literal("§e$senderName $verb.\n").append(accept).append(Component.literal(" ")).append(deny)
    }
}
