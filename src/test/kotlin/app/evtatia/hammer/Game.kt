package app.evtatia.hammer

import java.nio.file.Files
import java.nio.file.Path
import net.fabricmc.loader.api.FabricLoader
import net.minecraft.server.MinecraftServer
import org.junit.jupiter.api.Assertions.fail

/**
 * A fresh stand-in server for one test. The mod is loaded once, as the host loads it, from
 * fabric.mod.json, with its config in a temporary folder. The given hammer.json is put in place and
 * the console reloads it; with none, the defaults are written again.
 */
class Game(config: String? = null) {
    private val lines = mutableListOf<String>()
    val server = MinecraftServer({ lines.add(it) })

    init {
        if (config == null) Files.deleteIfExists(configFile) else Files.writeString(configFile, config)
        type("/hammer reload")
        lines.clear()
    }

    /** Each line as it is typed on the stand-in server's console. */
    fun type(vararg input: String) = input.forEach(server::handleConsoleInput)

    fun tick(times: Int = 1) = repeat(times) { server.tick() }

    /** Asserts that the server printed these lines in this order, and forgets what it printed up to the last. */
    fun shows(vararg expected: String) {
        var from = 0
        for (line in expected) {
            val at = lines.subList(from, lines.size).indexOf(line)
            if (at < 0) fail<Unit>("missing \"$line\" in:\n${lines.joinToString("\n")}")
            from += at + 1
        }
        lines.subList(0, from).clear()
    }

    fun showsNothingLike(text: String) {
        lines.firstOrNull { text in it }?.let { fail<Unit>("unexpected \"$it\"") }
    }

    companion object {
        val configFile: Path = Files.createTempDirectory("hammer")
            .also { FabricLoader.start(it, client = true) }
            .resolve("config").resolve("hammer.json")
    }
}
