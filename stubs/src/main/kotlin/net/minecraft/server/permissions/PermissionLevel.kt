// Stand-in for Minecraft's permission levels, lowest first.
package net.minecraft.server.permissions

enum class PermissionLevel { ALL, MODERATORS, OWNERS }
