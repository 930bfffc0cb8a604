/*
 * Checks that the mod loads and registers its commands, that /hammer answers with its version and
 * docs line, and how hammer.json is read and reloaded. Each test starts a fresh Game and types
 * console lines such as "join Alex" or "Alex: /cmd". It then matches the printed lines in order
 * with shows. shows only needs the expected lines to appear in that order, so other output may
 * fall between them.
 */
package app.evtatia.hammer

import java.nio.file.Files
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class HammerTest {
    @Test
    fun `loading writes hammer json with every default key and registers the commands`() {
        val game = Game()
        // Game() with no config deletes hammer.json before its reload, so the text read here is
        // the file that reload wrote from the defaults.
        val written = Files.readString(Game.configFile)
        for (key in listOf("general", "enabled", "duration", "expiry", "riddenMobFollows", "crossDimensionTeleport",
                "defaultAllow", "goingTo", "back", "deathRestrictions", "deathTimeout", "clearTimeoutOnReturn", "deathBlockRadius")) {
            assertTrue("\"$key\"" in written, key)
        }
        // "Alex? /" asks for Tab completion of a bare slash, so the reply lists every root command
        // Alex may use, in the order they were registered.
        game.type("join Alex", "Alex? /")
        game.shows("[Alex tab] hammer, tpa, tpahere, tpaccept, tpok, tpdeny, tpno, tpalist, tpacancel, tpatoggle, back")
    }

    @Test
    fun `hammer shows the version of fabric mod json`() {
        val game = Game()
        game.type("join Alex", "Alex: /hammer")
        game.shows("[Alex] Hammer v1.0.0")
    }

    @Test
    fun `hammer docs shows the docs line`() {
        val game = Game()
        game.type("join Alex", "Alex: /hammer docs")
        game.shows("[Alex] Docs: https://docs.example")
    }

    @Test
    fun `reload reads hammer json again, for moderators and the console only`() {
        val game = Game()
        game.type("join Alex", "join Mod", "op Mod")
        // The file changes after the game has started, so nothing takes effect until a reload that
        // is allowed to run.
        Files.writeString(Game.configFile, """{"tpa": {"general": {"enabled": false}}}""")
        // Alex is not op, so his reload is refused as unknown and his /tpa still goes through; the
        // disabled switch applies only after Mod's reload.
        game.type("Alex: /hammer reload", "Alex: /tpa Mod", "Mod: /hammer reload", "Alex: /tpa Mod")
        game.shows("[Alex] Unknown or incomplete command: hammer reload", "[Alex] TPA request sent to Mod. Waiting for response...",
            "[Mod] Hammer config reloaded!", "[Alex] TPA is disabled.")
    }

    @Test
    fun `keys missing from hammer json keep their defaults`() {
        // Only general.duration is set, so the back section keeps its 15s default, as the last
        // expected line shows.
        val game = Game("""{"tpa": {"general": {"duration": 1}}}""")
        game.type("join Alex", "join Steve", "Alex: /tpa Steve", "Steve: /tpaccept")
        game.tick(20)
        game.type("Alex: /back")
        game.shows("[Alex] Teleported to Steve.", "[Alex] Stand still for 15s to teleport back...")
    }
}
