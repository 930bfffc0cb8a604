/*
 * Handles player-to-player teleport requests and returns to a previous spot, with a countdown
 * before each move. Requests wait in per-recipient queues in `pending`. `accept` picks one, checks
 * dimension rules and death-location blocks through `deathTracker`, then starts a warmup for
 * whichever player will move. `tick` expires old requests and counts warmups down; its countdown
 * assumes one call per server tick at 20 ticks a second. At zero it rechecks the rules, teleports,
 * and records the mover's old spot in `backLocations` for `startBack`.
 */
package app.evtatia.hammer.tpa

import app.evtatia.hammer.Hammer
import net.minecraft.network.chat.Component
import net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket
import net.minecraft.server.MinecraftServer
import net.minecraft.server.level.ServerPlayer
import net.minecraft.world.phys.Vec3
import java.util.UUID

/**
 * All state lives in in-memory maps and a set keyed by player UUID; `deathTracker` is the only
 * collaborator passed in.
 */
class TpaManager(private val deathTracker: DeathTracker) {

    // Outstanding tpa requests keyed by the *recipient* uuid (who the senders are asking to)
    private val pending = mutableMapOf<UUID, MutableList<TpaRequest>>()

    // Back locations
    private val backLocations = mutableMapOf<UUID, BackLocation>()

    // Warmup countdown: player uuid → ticks left (20 ticks = 1 s)
    data class WarmupEntry(
        val kind: WarmupKind,
        var ticksLeft: Int,
        val totalTicks: Int,
        val startPos: Vec3,
    )
    /**
     * Sealed, so the `when` blocks in `tick` and `beginWarmup` cover every case without an else;
     * the Tpa case carries its request because the request is already gone from `pending` by then.
     */
    sealed class WarmupKind {
        data class Tpa(val request: TpaRequest) : WarmupKind()
        object Back : WarmupKind()
    }
    /**
     * One countdown per player: a later `beginWarmup` for the same UUID replaces any running one.
     */
    private val warmups = mutableMapOf<UUID, WarmupEntry>()

    // Players who disabled tpa
    private val tpaDisabled = mutableSetOf<UUID>()

    // ── TPA enable/disable ───────────────────────────────────────────────────

    fun toggle(player: ServerPlayer): Boolean {
        // `remove` returns true only if the player was disabled, so the result is the new state:
        // true means tpa is now enabled, false means it was just disabled.
        return if (tpaDisabled.remove(player.uuid)) true
        else { tpaDisabled.add(player.uuid); false }
    }

    fun isTpaEnabled(player: ServerPlayer): Boolean = !tpaDisabled.contains(player.uuid)

    // ── Teleport requests ────────────────────────────────────────────────────

    fun sendRequest(from: ServerPlayer, to: ServerPlayer, isHere: Boolean): SendResult {
        if (!Hammer.config.tpa.general.enabled) return SendResult.DISABLED
        // Only the recipient's opt-out is checked; the sender's own setting does not stop them
        // sending.
        if (tpaDisabled.contains(to.uuid)) return SendResult.RECIPIENT_DISABLED

        val queue = pending[to.uuid]
        // At most one request per sender-recipient pair; a second request is rejected even if its
        // `isHere` differs, rather than replacing the first.
        if (queue?.any { it.fromUuid == from.uuid } == true) return SendResult.ALREADY_PENDING

        // Queues are created lazily and stay in the map after they empty, which is why `accept`
        // and `deny` treat an empty queue like a missing one.
        pending.getOrPut(to.uuid) { mutableListOf() }
            .add(TpaRequest(from.uuid, to.uuid, isHere))
        return SendResult.OK
    }

    fun accept(acceptor: ServerPlayer, senderName: String?): AcceptResult {
        val queue = pending[acceptor.uuid]?.takeIf { it.isNotEmpty() } ?: return AcceptResult.NONE
        val server = acceptor.level().server ?: return AcceptResult.OFFLINE

        // A name is resolved through online players, so naming an offline sender gives NOT_FOUND;
        // without a name, exactly one request must be waiting.
        val request = if (senderName != null) {
            val sender = server.playerList.getPlayerByName(senderName) ?: return AcceptResult.NOT_FOUND
            queue.firstOrNull { it.fromUuid == sender.uuid } ?: return AcceptResult.NOT_FOUND
        } else {
            if (queue.size > 1) return AcceptResult.AMBIGUOUS
            queue.first()
        }

        // Here the request stays queued, so it can still be accepted later or expire.
        val requester = server.playerList.getPlayer(request.fromUuid) ?: return AcceptResult.OFFLINE

        val mover: ServerPlayer
        val destination: ServerPlayer
        // `isHere` means the requester asked the acceptor to come to them, so the acceptor moves;
        // otherwise the requester moves to the acceptor.
        if (request.isHere) { mover = acceptor; destination = requester }
        else { mover = requester; destination = acceptor }

        val moverDimId = mover.level().dimension().identifier().toString()
        val destDimId  = destination.level().dimension().identifier().toString()
        // Dimension identifiers are compared as strings, for example "minecraft:overworld" against
        // "minecraft:the_nether".
        val crossDim   = moverDimId != destDimId

        // Cross-dimension check
        if (crossDim) {
            val cdConfig = Hammer.config.tpa.crossDimensionTeleport
            // Only the destination dimension is judged; the message tells apart a wholly disabled
            // feature from a single disallowed dimension.
            if (!cdConfig.allowedTo(destDimId)) {
                queue.remove(request)
                val msg = if (!cdConfig.enabled)
                    "§cCross-dimension teleportation is disabled. You have to be in the same dimension!"
                else
                    "§cTeleporting to §f$destDimId§c is not permitted."
                acceptor.sendSystemMessage(Component.literal(msg))
                requester.sendSystemMessage(Component.literal(msg))
                return AcceptResult.CROSS_DIMENSION
            }
        }

        // Death block check
        val destPos = destination.position()
        // Both players are checked against the destination position; if both are blocked, the
        // acceptor branch below decides which messages are sent.
        val acceptorBlocked = deathTracker.isBlocked(acceptor, destPos, destDimId)
        val requesterBlocked = deathTracker.isBlocked(requester, destPos, destDimId)

        if (acceptorBlocked || requesterBlocked) {
            queue.remove(request)
            if (acceptorBlocked) {
                acceptor.sendSystemMessage(Component.literal("§cTeleport blocked, you can't teleport to a death location. Go there yourself."))
                requester.sendSystemMessage(Component.literal("§cTeleport failed, you are near ${acceptor.name.string}'s death location."))
            } else {
                acceptor.sendSystemMessage(Component.literal("§cTeleport failed, you are near ${requester.name.string}'s death location."))
                requester.sendSystemMessage(Component.literal("§cTeleport blocked, you can't teleport to a death location. Go there yourself."))
            }
            return AcceptResult.BLOCKED
        }

        // From here the request exists only inside the warmup, so `cancel` and `deny` can no
        // longer reach it during the countdown.
        queue.remove(request)
        requester.sendSystemMessage(Component.literal("§a${acceptor.name.string} accepted your teleport request."))
        beginWarmup(mover, WarmupKind.Tpa(request))
        return AcceptResult.OK
    }

    fun deny(denier: ServerPlayer, senderName: String?): DenyResult {
        val queue = pending[denier.uuid]?.takeIf { it.isNotEmpty() } ?: return DenyResult.NONE
        // Unlike `accept`, a missing server reports NONE rather than OFFLINE.
        val server = denier.level().server ?: return DenyResult.NONE

        var removedUuid: UUID? = null
        val removed = if (senderName != null) {
            val sender = server.playerList.getPlayerByName(senderName) ?: return DenyResult.NOT_FOUND
            val req = queue.firstOrNull { it.fromUuid == sender.uuid } ?: return DenyResult.NOT_FOUND
            // `removedUuid` is set only when the removal actually succeeded.
            queue.remove(req).also { if (it) removedUuid = sender.uuid }
        } else {
            if (queue.size > 1) return DenyResult.AMBIGUOUS
            val req = queue.first()
            // Clearing is the same as removing here, because the queue holds exactly one request.
            queue.clear(); removedUuid = req.fromUuid; true
        }

        if (removed && removedUuid != null) {
            // The sender is told only if online; the denial still counts either way.
            server.playerList.getPlayer(removedUuid)?.sendSystemMessage(
                Component.literal("§c${denier.name.string} denied your teleport request.")
            )
        }
        return if (removed) DenyResult.OK else DenyResult.NONE
    }

    fun cancel(canceller: ServerPlayer, otherName: String?): CancelResult {
        val server = canceller.level().server ?: return CancelResult.NONE

        data class CancelCandidate(
            val request: TpaRequest,
            val queue: MutableList<TpaRequest>,
            /** The other player's UUID — the one you'd be "cancelling" toward */
            val otherUuid: UUID,
        )

        // Find a request this player sent to someone, or to them from someone
        val candidates = mutableListOf<CancelCandidate>()
        // Requests the canceller sent to others
        pending.forEach { (_, queue) ->
            queue.forEach { req ->
                if (req.fromUuid == canceller.uuid)
                    // `otherUuid` is the recipient for outgoing requests and the sender for
                    // inbound ones, so a single name can match a request in either direction.
                    candidates.add(CancelCandidate(req, queue, req.toUuid))
            }
        }
        // Requests others sent to the canceller (they can cancel too)
        pending[canceller.uuid]?.let { inboundQueue ->
            inboundQueue.forEach { req ->
                candidates.add(CancelCandidate(req, inboundQueue, req.fromUuid))
            }
        }

        // Outgoing candidates were added first, so if requests run both ways between the two
        // players, the outgoing one is cancelled.
        val match = if (otherName != null) {
            val other = server.playerList.getPlayerByName(otherName) ?: return CancelResult.NOT_FOUND
            candidates.firstOrNull { it.otherUuid == other.uuid } ?: return CancelResult.NOT_FOUND
        } else {
            when {
                candidates.isEmpty() -> return CancelResult.NONE
                // Sent and received requests are counted together, so one of each already makes a
                // nameless cancel ambiguous.
                candidates.size > 1  -> return CancelResult.AMBIGUOUS
                else                 -> candidates.first()
            }
        }

        // `match.queue` is the same list stored in `pending`, so this removal updates `pending`
        // directly.
        match.queue.remove(match.request)
        server.playerList.getPlayer(match.otherUuid)?.sendSystemMessage(
            Component.literal("§c${canceller.name.string} cancelled a TPA request.")
        )
        return CancelResult.OK
    }

    fun listRequests(player: ServerPlayer): Pair<List<TpaRequest>, List<TpaRequest>> {
        // Incoming is copied so callers do not see later queue changes; outgoing is gathered by
        // scanning every recipient's queue.
        val incoming = (pending[player.uuid] ?: emptyList()).toList()
        val outgoing = pending.values.flatten().filter { it.fromUuid == player.uuid }
        return Pair(incoming, outgoing)
    }

    fun inboundSenderUuids(player: ServerPlayer): List<UUID> {
        return (pending[player.uuid] ?: emptyList()).map { it.fromUuid }
    }

    // ── Back ─────────────────────────────────────────────────────────────────

    fun startBack(player: ServerPlayer): BackResult {
        if (!Hammer.config.tpa.back.enabled) return BackResult.DISABLED
        // Only the presence of a saved spot is checked; whether its dimension still exists is
        // found out when the warmup completes.
        if (!backLocations.containsKey(player.uuid)) return BackResult.NONE
        beginWarmup(player, WarmupKind.Back)
        return BackResult.STARTED
    }

    // ── Warmup tick ──────────────────────────────────────────────────────────

    fun tick(server: MinecraftServer) {
        // Expire old requests
        val expiryMs = Hammer.config.tpa.general.expiry * 1000L
        // Request timestamps are compared against epoch milliseconds: with expiry 60, a request
        // older than 60000 ms is dropped.
        val now = System.currentTimeMillis()
        val expirySecs = Hammer.config.tpa.general.expiry
        // Expired requests are collected first and removed afterwards, so no list changes while it
        // is being filtered.
        pending.forEach { (recipientUuid, queue) ->
            val expired = queue.filter { now - it.timestamp > expiryMs }
            expired.forEach { req ->
                val recipient = server.playerList.getPlayer(recipientUuid)
                val sender = server.playerList.getPlayer(req.fromUuid)
                // "someone" stands in for a player who is offline, so both messages can still be
                // built.
                val recipientName = recipient?.name?.string ?: "someone"
                val senderName = sender?.name?.string ?: "someone"
                recipient?.sendSystemMessage(
                    Component.literal("§cTPA request from §f$senderName§c has been cancelled (expired after ${expirySecs}s).")
                )
                sender?.sendSystemMessage(
                    Component.literal("§cYour TPA request to §f$recipientName§c has been cancelled (expired after ${expirySecs}s).")
                )
            }
            queue.removeAll(expired)
        }

        // Process warmups
        val completed = mutableListOf<UUID>()
        // Finished UUIDs go into `completed` and are removed after the loop, because `warmups`
        // cannot change while it is being iterated.
        warmups.forEach { (uuid, wu) ->
            val player = server.playerList.getPlayer(uuid) ?: run { completed.add(uuid); return@forEach }
            val moved  = player.position().distanceTo(wu.startPos)
            // Any drift over 0.5 blocks from where the warmup began cancels it, including being
            // pushed or falling.
            if (moved > 0.5) {
                player.sendSystemMessage(Component.literal("§cTeleport cancelled, don't move please!"))
                clearActionBar(player)
                completed.add(uuid)
                return@forEach
            }
            wu.ticksLeft--
            val secLeft = (wu.ticksLeft / 20) + 1
            val verb = when (wu.kind) {
                is WarmupKind.Tpa  -> "Teleporting"
                is WarmupKind.Back -> "Going back"
            }
            // The action bar updates once a second and then every tick in the final second; with
            // 100 ticks it is sent at 80, 60, 40, 20 and then at 19 down to 0.
            if (wu.ticksLeft % 20 == 0 || wu.ticksLeft < 20) {
                sendActionBar(player, "§e$verb in §f$secLeft§es... §7(don't move!)")
            }
            // A configured duration of 0 starts at 0 ticks, falls to -1 on the first tick, and
            // completes at once.
            if (wu.ticksLeft <= 0) {
                completed.add(uuid)
                clearActionBar(player)
                when (val kind = wu.kind) {
                    is WarmupKind.Tpa  -> completeTpaTeleport(server, player, kind.request)
                    is WarmupKind.Back -> completeBackTeleport(player)
                }
            }
        }
        completed.forEach { warmups.remove(it) }
    }

    // ── Internal ─────────────────────────────────────────────────────────────

    private fun beginWarmup(player: ServerPlayer, kind: WarmupKind) {
        // Durations are configured in seconds and turned into ticks, for example 5 s gives 100.
        val ticks = when (kind) {
            is WarmupKind.Tpa  -> Hammer.config.tpa.general.duration * 20
            is WarmupKind.Back -> Hammer.config.tpa.back.duration * 20
        }
        // This start position is what the movement check in `tick` measures against.
        warmups[player.uuid] = WarmupEntry(kind, ticks, ticks, player.position())
    }

    private fun completeTpaTeleport(server: MinecraftServer, mover: ServerPlayer, request: TpaRequest) {
        // This matches `accept`: with `isHere` the destination is the requester (`fromUuid`);
        // otherwise it is the recipient.
        val destinationUuid = if (request.isHere) request.fromUuid else request.toUuid
        val destination = server.playerList.getPlayer(destinationUuid) ?: run {
            mover.sendSystemMessage(Component.literal("§cDestination player went offline."))
            return
        }

        val destPos = destination.position()
        val destDimId = destination.level().dimension().identifier().toString()
        // Checked again at completion, because both players may have moved during the warmup, even
        // to another dimension. The checks use the destination player's current position and
        // dimension.
        if (mover.level().dimension().identifier().toString() != destDimId &&
            !Hammer.config.tpa.crossDimensionTeleport.allowedTo(destDimId)) {
            mover.sendSystemMessage(Component.literal("§cTeleporting to §f$destDimId§c is not permitted."))
            return
        }
        // First the mover is checked, then the destination player below, each against the
        // destination's current position, as in `accept`.
        if (deathTracker.isBlocked(mover, destPos, destDimId)) {
            mover.sendSystemMessage(Component.literal("§cBlocked, you can't tpa near a recent death location."))
            return
        }
        if (deathTracker.isBlocked(destination, destPos, destDimId)) {
            mover.sendSystemMessage(Component.literal("§cTeleportation failed."))
            return
        }

        // The back spot is saved only when the teleport really happens, and it overwrites any
        // earlier one.
        backLocations[mover.uuid] = BackLocation(mover.position(), mover.level().dimension())
        teleport(mover, destination)
        mover.sendSystemMessage(Component.literal("§aTeleported to §f${destination.name.string}§a."))
    }

    private fun completeBackTeleport(player: ServerPlayer) {
        // Removing the entry makes each saved spot single-use, even if the dimension lookup below
        // fails.
        val location = backLocations.remove(player.uuid) ?: run {
            player.sendSystemMessage(Component.literal("§cNo previous location found."))
            return
        }
        val level = player.level().server?.getLevel(location.dimension) ?: run {
            player.sendSystemMessage(Component.literal("§cCould not find that dimension."))
            return
        }
        // The player keeps their own facing; only the position and dimension come from the saved
        // spot.
        player.teleportTo(level, location.pos.x, location.pos.y, location.pos.z, emptySet(), player.yRot, player.xRot, false)
        player.sendSystemMessage(Component.literal("§aTeleported back."))
    }

    private fun teleport(player: ServerPlayer, target: ServerPlayer) {
        val level       = target.level()
        val sameDim     = player.level().dimension() == target.level().dimension()
        // A ridden mob follows only when the config allows it and both players share a dimension.
        val ridingMob   = if (Hammer.config.tpa.general.riddenMobFollows && sameDim) player.vehicle else null

        // Always dismount first, regardless of dimension
        player.stopRiding()

        if (ridingMob != null)
            // The mob is moved before the player so the player can mount it again at the target.
            ridingMob.teleportTo(level, target.x, target.y, target.z, emptySet(), target.yRot, target.xRot, false)

        player.teleportTo(level, target.x, target.y, target.z, emptySet(), target.yRot, target.xRot, false)

        if (ridingMob != null)
            player.startRiding(ridingMob, true, true)
    }

    private fun sendActionBar(player: ServerPlayer, message: String) {
        player.connection.send(ClientboundSetActionBarTextPacket(Component.literal(message)))
    }

    private fun clearActionBar(player: ServerPlayer) {
        // An empty text replaces the countdown line, clearing it from the action bar.
        player.connection.send(ClientboundSetActionBarTextPacket(Component.literal("")))
    }

    /**
     * Each call returns one of these results instead of a message, so the caller can choose what
     * to say; some paths here also message the players directly.
     */
    enum class SendResult { OK, DISABLED, RECIPIENT_DISABLED, ALREADY_PENDING }
    enum class AcceptResult { OK, NONE, AMBIGUOUS, NOT_FOUND, OFFLINE, BLOCKED, CROSS_DIMENSION }
    enum class DenyResult { OK, NONE, NOT_FOUND, AMBIGUOUS }
    enum class CancelResult { OK, NONE, NOT_FOUND, AMBIGUOUS }
    enum class BackResult { STARTED, NONE, DISABLED }
}
