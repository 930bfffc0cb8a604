// Stand-in for the Minecraft server: the three vanilla levels, the players online, a command
// dispatcher built at start for the mods to fill, the tick, and the lines typed on its console, each
// what a player does in the game. What the players see goes to output.
package net.minecraft.server

import com.mojang.brigadier.CommandDispatcher
import com.mojang.brigadier.exceptions.CommandSyntaxException
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents
import net.minecraft.commands.CommandBuildContext
import net.minecraft.commands.CommandSourceStack
import net.minecraft.commands.Commands
import net.minecraft.network.chat.Component
import net.minecraft.resources.Identifier
import net.minecraft.resources.ResourceKey
import net.minecraft.server.level.ServerLevel
import net.minecraft.server.level.ServerPlayer
import net.minecraft.server.permissions.PermissionLevel
import net.minecraft.server.players.PlayerList
import net.minecraft.world.damagesource.DamageSource
import net.minecraft.world.entity.Entity
import net.minecraft.world.level.Level
import net.minecraft.world.phys.Vec3

class MinecraftServer(val output: (String) -> Unit, environment: Commands.CommandSelection = Commands.CommandSelection.DEDICATED) {
    val playerList = PlayerList()
    private val levels = listOf("overworld", "the_nether", "the_end")
        .map { ServerLevel(this, ResourceKey(Identifier.fromNamespaceAndPath("minecraft", it))) }
    private val dispatcher = CommandDispatcher<CommandSourceStack>()

    init {
        // Fired once, here; in Fabric the callback fires each time the server builds its command
        // tree, a datapack reload included.
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, CommandBuildContext(), environment)
    }

    fun getLevel(dimension: ResourceKey<Level>) = levels.firstOrNull { it.dimension() == dimension }

    /**
     * Only END_SERVER_TICK fires here; the real tick also fires START_SERVER_TICK and ticks every
     * level.
     */
    fun tick() = ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this)

    /** Runs one line typed on the console; the README lists the lines it takes. */
    fun handleConsoleInput(line: String) {
        val head = line.trim().substringBefore(' ')
        val rest = line.trimStart().substringAfter(' ', "")
        val args = rest.trim().split(Regex("\\s+"))
        try {
            when {
                head.startsWith("/") -> perform(CommandSourceStack(this, null, PermissionLevel.OWNERS), line.trim().drop(1))
                head.endsWith(":") -> perform(source(player(head.dropLast(1))), rest.trim().removePrefix("/"))
                head.endsWith("?") -> output("[${head.dropLast(1)} tab] " +
                    dispatcher.getCompletionSuggestions(rest.removePrefix("/"), source(player(head.dropLast(1)))).joinToString(", "))
                head == "join" -> playerList.players.add(
                    if (args.size > 1) ServerPlayer(level(args[1]), position(args, 2), args[0]) else ServerPlayer(level(OVERWORLD), SPAWN, args[0]))
                head == "leave" -> playerList.players.remove(player(args[0]))
                head == "op" -> player(args[0]).permissionLevel = PermissionLevel.MODERATORS
                head == "move" -> player(args[0]).run { moveTo(args.getOrNull(4)?.let(::level) ?: level(), position(args, 1)) }
                head == "kill" -> player(args[0]).run {
                    // Only the ALLOW_DEATH check runs here, with no damage or AFTER_DEATH event as
                    // in the game, so a veto just leaves the player standing.
                    isDeadOrDying = ServerLivingEntityEvents.ALLOW_DEATH.invoker().allowDeath(this, DamageSource(), Float.MAX_VALUE)
                }
                head == "respawn" -> player(args[0]).run { isDeadOrDying = false; moveTo(level(OVERWORLD), SPAWN) }
                head == "ride" -> player(args[0]).run { startRiding(Entity(level(), position(), Component.literal("Mob")), true, true) }
                head.isNotEmpty() -> output("Unknown line: $line")
            }
        } catch (e: RuntimeException) {
            output("Cannot run \"$line\": ${e.message}")
        }
    }

    private fun perform(source: CommandSourceStack, command: String) {
        try {
            dispatcher.execute(command, source)
        } catch (e: CommandSyntaxException) {
            source.sendSystemMessage(Component.literal(e.message!!))
        } catch (e: Exception) {
            source.sendSystemMessage(Component.literal("An unexpected error occurred trying to execute that command: $e"))
        }
    }

    private fun source(player: ServerPlayer) = CommandSourceStack(this, player, player.permissionLevel)

    private fun player(name: String) = playerList.getPlayerByName(name) ?: error("no player $name is online")

    private fun level(dimension: String) = levels.firstOrNull { it.dimension().identifier().toString() == dimension }
        ?: error("no dimension $dimension")

    private fun position(args: List<String>, from: Int) = Vec3(args[from].toDouble(), args[from + 1].toDouble(), args[from + 2].toDouble())

    private companion object {
        const val OVERWORLD = "minecraft:overworld"
        val SPAWN = Vec3(0.0, 64.0, 0.0)
    }
}
