// Stand-in for the Minecraft server's start: loads the mods through the stand-in Fabric Loader, then
// ticks 20 times a second and runs the lines typed on standard input between ticks, until "stop" or
// the end of the input. Started with "client", it also runs the client entrypoints, as a client's own
// server does. Config lives in config/ under the folder it is started in.
package net.minecraft.server

import java.nio.file.Path
import java.util.concurrent.LinkedBlockingQueue
import kotlin.concurrent.thread
import net.fabricmc.loader.api.FabricLoader
import net.minecraft.commands.Commands

object Main {
    @JvmStatic
    fun main(args: Array<String>) {
        val client = "client" in args
        FabricLoader.start(Path.of("").toAbsolutePath(), client)
        val server = MinecraftServer(::println,
            if (client) Commands.CommandSelection.INTEGRATED else Commands.CommandSelection.DEDICATED)
        val lines = LinkedBlockingQueue<String>()
        thread(isDaemon = true) {
            System.`in`.bufferedReader().forEachLine(lines::put)
            lines.put("stop")
        }
        while (true) {
            val tickStart = System.nanoTime()
            while (true) {
                val line = lines.poll() ?: break
                if (line.trim() == "stop") return
                server.handleConsoleInput(line)
            }
            server.tick()
            Thread.sleep(maxOf(0L, 50 - (System.nanoTime() - tickStart) / 1_000_000))
        }
    }
}
