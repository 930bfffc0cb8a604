/*
 * Drives each /tpa-family command and /back through a fresh Game. Most tests set up players with
 * "join", "move", "ride", "kill" and "leave" lines, type commands, and advance ticks. They then
 * check the replies, action-bar text and "Name -> dimension x y z" teleport lines in order. One
 * tick is a twentieth of a second here: a 1s warm-up completes in tick(20) and the default 15s one
 * in tick(300). A Game given a JSON string starts with that hammer.json, and the keys left out
 * keep their defaults.
 */
package app.evtatia.hammer

import net.minecraft.server.MinecraftServer
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class TpaTest {
    /**
     * Both warm-ups are set to 1s so that tick(20) finishes a teleport or a /back; every other key
     * stays at its default.
     */
    private val oneSecond = """{"tpa": {"general": {"duration": 1}, "back": {"duration": 1}}}"""

    @Test
    fun `tpa sends a request with accept and deny buttons`() {
        val game = Game()
        // Steve's request line ends with the two buttons, and each button's command is shown in
        // braces after its text.
        game.type("join Alex", "join Steve", "Alex: /tpa Steve")
        game.shows("[Alex] TPA request sent to Steve. Waiting for response...",
            "[Steve] Alex wants to teleport to you.\n[✔ Accept] {/tpaccept Alex} [✘ Deny] {/tpdeny Alex}")
    }

    @Test
    fun `tpa and tpahere refusals`() {
        val game = Game()
        // Bob turns requests off first. /tpa Nobody gives "Player not found.", and the second /tpa
        // Steve is refused as already pending. /tpahere Nobody gives the named not-found line plus
        // "No valid players specified.". In the last command every name is refused: Steve because
        // Alex's earlier /tpa is reported with the here wording, and Bob because he turned
        // requests off. That still ends in a "sent to 0 player(s)" summary rather than the
        // no-valid-players refusal.
        game.type("join Alex", "join Steve", "join Bob", "Bob: /tpatoggle",
            "Alex: /tpa Nobody", "Alex: /tpa Steve", "Alex: /tpa Steve", "Alex: /tpahere Nobody", "Alex: /tpahere Steve Bob Nobody")
        game.shows("[Alex] Player not found.", "[Alex] You already have a pending TPA request to Steve.",
            "[Alex] Player not found: Nobody", "[Alex] No valid players specified.", "[Alex] Player not found: Nobody",
            "[Alex] You already have a pending TPA here request to Steve.", "[Alex] Bob has TPA requests disabled.",
            "[Alex] TPA here requests sent to 0 player(s). Waiting for responses...")
        // With the general switch off, /tpa is refused before any request is made.
        Game("""{"tpa": {"general": {"enabled": false}}}""").run {
            type("join Alex", "join Steve", "Alex: /tpa Steve")
            shows("[Alex] TPA is disabled.")
        }
    }

    @Test
    fun `tpahere sends here requests to each named player or to everyone else`() {
        val game = Game()
        // "all" sends to everyone except the sender, so Bob's two targets are Alex and Steve. Each
        // target's message comes before the sender's summary.
        game.type("join Alex", "join Steve", "join Bob", "Alex: /tpahere Steve Bob", "Bob: /tpahere all")
        game.shows("[Steve] Alex wants to teleport you to them.\n[✔ Accept] {/tpaccept Alex} [✘ Deny] {/tpdeny Alex}",
            "[Bob] Alex wants to teleport you to them.\n[✔ Accept] {/tpaccept Alex} [✘ Deny] {/tpdeny Alex}",
            "[Alex] TPA here requests sent to 2 player(s). Waiting for responses...",
            "[Alex] Bob wants to teleport you to them.\n[✔ Accept] {/tpaccept Bob} [✘ Deny] {/tpdeny Bob}",
            "[Steve] Bob wants to teleport you to them.\n[✔ Accept] {/tpaccept Bob} [✘ Deny] {/tpdeny Bob}",
            "[Bob] TPA here requests sent to 2 player(s). Waiting for responses...")
    }

    @Test
    fun `tpaccept teleports after a still countdown of the full duration, however often commands are built`() {
        val game = Game()
        // A second server is built with its output discarded. The countdown below must still take
        // the full default 15s with one teleport.
        MinecraftServer({})
        game.type("join Alex", "join Steve minecraft:overworld 10 64 0", "Alex: /tpa Steve", "Steve: /tpok")
        // 299 ticks is one short of 300, so the teleport has not yet happened. The action bar
        // counts down once a second, from 15s to 1s.
        game.tick(299)
        game.shows("[Alex] Steve accepted your teleport request.", "[Steve] Teleport accepted.",
            "[Alex action bar] Teleporting in 15s... (don't move!)", "[Alex action bar] Teleporting in 1s... (don't move!)")
        // "->" marks a teleport, so no such line may exist before the 300th tick.
        game.showsNothingLike("->")
        game.tick()
        // The target spot is printed with doubles, taken from Steve's whole-number join position.
        game.shows("Alex -> minecraft:overworld 10.0 64.0 0.0", "[Alex] Teleported to Steve.")
    }

    @Test
    fun `moving more than half a block cancels the warm-up`() {
        val game = Game(oneSecond)
        // The 0.5 move must not cancel while the later 0.6 move must, so only a move of more than
        // half a block cancels the warm-up.
        game.type("join Alex", "join Steve minecraft:overworld 10 64 0", "Alex: /tpa Steve", "Steve: /tpaccept", "move Alex 0.5 64 0")
        game.tick()
        game.showsNothingLike("cancelled")
        game.type("move Alex 0.6 64 0")
        game.tick(20)
        game.shows("[Alex] Teleport cancelled, don't move please!")
        game.showsNothingLike("->")
    }

    @Test
    fun `tpaccept refusals`() {
        val game = Game()
        // Trace: Alex has no request yet. Steve and Bob then both ask, so a bare accept needs a
        // name, and Nobody is not found. Bob leaves, but his request stays pending. After Steve's
        // request is denied, the bare accept picks Bob's and is refused because Bob is offline.
        game.type("join Alex", "join Steve", "join Bob", "Alex: /tpaccept", "Steve: /tpa Alex", "Bob: /tpa Alex",
            "Alex: /tpaccept", "Alex: /tpaccept Nobody", "leave Bob", "Alex: /tpdeny Steve", "Alex: /tpaccept")
        game.shows("[Alex] No pending requests.", "[Alex] You have multiple requests, specify a player name.",
            "[Alex] Request not found.", "[Alex] Request denied.", "[Alex] That player is offline.")
    }

    @Test
    fun `cross-dimension teleports follow goingTo, defaultAllow and the section's switch`() {
        Game().run {
            // Going to the nether is allowed by default, so Alex's trip starts. Steve's /tpa would
            // bring him to Alex in the overworld, which the default goingTo refuses. Both players
            // are told, and after 300 ticks Alex lands in the nether.
            type("join Alex", "join Steve minecraft:the_nether 0 64 0", "Alex: /tpa Steve", "Steve: /tpaccept", "Steve: /tpa Alex", "Alex: /tpaccept")
            tick(300)
            shows("[Steve] Teleport accepted.", "[Alex] Teleporting to minecraft:overworld is not permitted.",
                "[Steve] Teleporting to minecraft:overworld is not permitted.", "Alex -> minecraft:the_nether 0.0 64.0 0.0")
        }
        Game(oneSecond).run {
            // Steve walks into the overworld during the warm-up. The refusal comes on arrival, so
            // the target's dimension is checked again at that point.
            type("join Alex minecraft:the_nether 0 64 0", "join Steve minecraft:the_nether 9 64 0", "Alex: /tpa Steve",
                "Steve: /tpaccept", "move Steve 9 64 0 minecraft:overworld")
            tick(20)
            shows("[Alex] Teleporting to minecraft:overworld is not permitted.")
            showsNothingLike("->")
        }
        // defaultAllow true with an empty goingTo permits a trip to the_end.
        Game("""{"tpa": {"general": {"duration": 1}, "crossDimensionTeleport": {"defaultAllow": true, "goingTo": {}}}}""").run {
            type("join Alex", "join Steve minecraft:the_end 0 64 0", "Alex: /tpa Steve", "Steve: /tpaccept")
            tick(20)
            shows("Alex -> minecraft:the_end 0.0 64.0 0.0")
        }
        // With the cross-dimension section switched off, the refusal comes at accept and goes to
        // the accepting player, Steve.
        Game("""{"tpa": {"crossDimensionTeleport": {"enabled": false}}}""").run {
            type("join Alex", "join Steve minecraft:the_nether 0 64 0", "Alex: /tpa Steve", "Steve: /tpaccept")
            shows("[Steve] Cross-dimension teleportation is disabled. You have to be in the same dimension!")
        }
    }

    @Test
    fun `a ridden mob comes along within a dimension only`() {
        val game = Game(oneSecond)
        game.type("join Alex", "join Steve minecraft:overworld 10 64 0", "join Bob minecraft:the_nether 0 64 0", "ride Alex",
            "Alex: /tpa Steve", "Steve: /tpaccept")
        game.tick(20)
        // Within one dimension the ridden mob is moved first, and Alex arrives still mounted.
        game.shows("Mob -> minecraft:overworld 10.0 64.0 0.0", "Alex -> minecraft:overworld 10.0 64.0 0.0")
        assertNotNull(game.server.playerList.getPlayerByName("Alex")!!.vehicle)
        game.type("Alex: /tpa Bob", "Bob: /tpaccept")
        game.tick(20)
        game.showsNothingLike("Mob ->")
        // Across dimensions the mob stays behind and Alex is no longer riding.
        assertNull(game.server.playerList.getPlayerByName("Alex")!!.vehicle)
    }

    @Test
    fun `tpdeny and tpno remove the request and tell the sender`() {
        val game = Game()
        // /tpno works as /tpdeny: Alex is told, and Steve's later accept finds nothing.
        game.type("join Alex", "join Steve", "Alex: /tpa Steve", "Steve: /tpno", "Steve: /tpaccept")
        game.shows("[Alex] Steve denied your teleport request.", "[Steve] Request denied.", "[Steve] No pending requests.")
    }

    @Test
    fun `tpalist shows both sides by name`() {
        val game = Game()
        // Bob left, so his inbound request is shown as "?". Inbound entries keep the order the
        // requests came in, and a player with no requests sees "none" on both lines.
        game.type("join Alex", "join Steve", "join Bob", "join Carl", "Steve: /tpa Alex", "Bob: /tpa Alex", "Alex: /tpa Steve",
            "leave Bob", "Alex: /tpalist", "Carl: /tpalist")
        game.shows("[Alex] Inbound: Steve, ?", "[Alex] Outbound: Steve", "[Carl] Inbound: none", "[Carl] Outbound: none")
    }

    @Test
    fun `tpacancel cancels a request sent or received`() {
        val game = Game()
        // Trace: there is nothing to cancel at first. Alex then has one outbound request (to
        // Steve) and one inbound (from Bob), so a bare cancel needs a name, and Nobody matches
        // neither side. Cancelling Steve's tells Steve. The bare cancel that follows takes the one
        // left, Bob's inbound, and tells Bob. Both lists end empty.
        game.type("join Alex", "join Steve", "join Bob", "Alex: /tpacancel", "Alex: /tpa Steve", "Bob: /tpa Alex",
            "Alex: /tpacancel", "Alex: /tpacancel Nobody", "Alex: /tpacancel Steve", "Alex: /tpacancel", "Alex: /tpalist")
        game.shows("[Alex] No pending requests to cancel.", "[Alex] You have multiple requests, specify a player name.",
            "[Alex] No request found with that player.", "[Steve] Alex cancelled a TPA request.", "[Alex] TPA request cancelled.",
            "[Bob] Alex cancelled a TPA request.", "[Alex] TPA request cancelled.", "[Alex] Inbound: none", "[Alex] Outbound: none")
    }

    @Test
    fun `tpatoggle turns receiving requests off and on`() {
        val game = Game()
        // A second /tpatoggle turns receiving back on, and the same /tpa then goes through.
        game.type("join Alex", "join Steve", "Steve: /tpatoggle", "Alex: /tpa Steve", "Steve: /tpatoggle", "Alex: /tpa Steve")
        game.shows("[Steve] TPA requests disabled. Others cannot send you TPA requests.", "[Alex] Steve has TPA requests disabled.",
            "[Steve] TPA requests enabled.", "[Alex] TPA request sent to Steve. Waiting for response...")
    }

    @Test
    fun `back returns once per tpa to the spot and dimension left`() {
        Game(oneSecond).run {
            // /back before any teleport finds nothing saved. The tpa saves the overworld spot 5 70
            // 5, which /back returns to after its own 1s countdown. After that return nothing is
            // saved, so the third /back is refused again.
            type("join Alex minecraft:overworld 5 70 5", "join Steve minecraft:the_nether 8 64 8", "Alex: /back",
                "Alex: /tpa Steve", "Steve: /tpaccept")
            tick(20)
            type("Alex: /back")
            tick(20)
            type("Alex: /back")
            shows("[Alex] No previous teleport location saved.", "Alex -> minecraft:the_nether 8.0 64.0 8.0",
                "[Alex] Stand still for 1s to teleport back...", "[Alex action bar] Going back in 1s... (don't move!)",
                "Alex -> minecraft:overworld 5.0 70.0 5.0", "[Alex] Teleported back.", "[Alex] No previous teleport location saved.")
        }
        // With the back section switched off, /back is refused outright.
        Game("""{"tpa": {"back": {"enabled": false}}}""").run {
            type("join Alex", "Alex: /back")
            shows("[Alex] /back is disabled.")
        }
    }

    @Test
    fun `an expired request is dropped on the tick and both players are told`() {
        // Expiry 0 with a short sleep makes the request already out of date when the tick runs.
        // The tick drops it and tells both players, so Steve's accept then finds nothing.
        val game = Game("""{"tpa": {"general": {"expiry": 0}}}""")
        game.type("join Alex", "join Steve", "Alex: /tpa Steve")
        Thread.sleep(5)
        game.tick()
        game.type("Steve: /tpaccept")
        game.shows("[Steve] TPA request from Alex has been cancelled (expired after 0s).",
            "[Alex] Your TPA request to Steve has been cancelled (expired after 0s).", "[Steve] No pending requests.")
    }

    @Test
    fun `a recent death blocks tpa near it at accept and on arrival, until its owner walks back`() {
        Game(oneSecond).run {
            // The tick after the kill lets the death register before Alex respawns. Steve's
            // position at 450 64 500 is 50 blocks from the death spot.
            type("join Alex minecraft:overworld 500 64 500", "kill Alex")
            tick()
            // Both directions are refused at accept, with a different message to each player:
            // Alex's /tpa to Steve, and Steve's /tpahere that Alex accepts.
            type("respawn Alex", "join Steve minecraft:overworld 450 64 500", "Alex: /tpa Steve", "Steve: /tpaccept",
                "Steve: /tpahere Alex", "Alex: /tpaccept")
            shows("[Steve] Teleport failed, you are near Alex's death location.",
                "[Alex] Teleport blocked, you can't teleport to a death location. Go there yourself.",
                "[Alex] Teleport blocked, you can't teleport to a death location. Go there yourself.",
                "[Steve] Teleport failed, you are near Alex's death location.")
            // Steve is far away at accept, so it passes. He then walks to 80 blocks from the death
            // spot during the warm-up, and the arrival check blocks Alex.
            type("move Steve 0 64 300", "Alex: /tpa Steve", "Steve: /tpaccept", "move Steve 420 64 500")
            tick(20)
            shows("[Steve] Teleport accepted.", "[Alex] Blocked, you can't tpa near a recent death location.")
            showsNothingLike("returned")
            // Walking to within 20 blocks of the death spot, followed by a tick, lifts the
            // restriction. Alex is told, and the next tpa to Steve at 420 64 500 succeeds.
            type("move Alex 480 64 500")
            tick()
            type("move Alex 0 64 0", "Alex: /tpa Steve", "Steve: /tpaccept")
            tick(20)
            shows("[Alex] You have returned to your death location. You can TPA here again!", "Alex -> minecraft:overworld 420.0 64.0 500.0")
        }
        // deathTimeout 0 with a short sleep means the death no longer blocks anything, so the
        // accept near it goes through.
        Game("""{"tpa": {"deathRestrictions": {"deathTimeout": 0}}}""").run {
            type("join Alex minecraft:overworld 500 64 500", "kill Alex", "respawn Alex", "join Steve minecraft:overworld 450 64 500")
            Thread.sleep(5)
            type("Alex: /tpa Steve", "Steve: /tpaccept")
            shows("[Steve] Teleport accepted.")
        }
    }

    @Test
    fun `tab suggests other players, inbound senders, and either side for tpacancel`() {
        val game = Game()
        // "/tpa " offers every other player in join order, and "/tpahere St" keeps only the names
        // starting with the typed text. /tpaccept and /tpno offer inbound senders only. /tpacancel
        // offers the inbound sender Bob first and then the outbound target Steve.
        game.type("join Alex", "join Steve", "join Bob", "Bob: /tpa Alex", "Alex: /tpa Steve", "Alex? /tpa ", "Alex? /tpahere St",
            "Alex? /tpaccept ", "Alex? /tpno ", "Alex? /tpacancel ")
        game.shows("[Alex tab] Steve, Bob", "[Alex tab] Steve", "[Alex tab] Bob", "[Alex tab] Bob", "[Alex tab] Bob, Steve")
    }
}
