// Stand-in for Brigadier's CommandSyntaxException: input that names no command, or a command run by
// a source that cannot run it.
package com.mojang.brigadier.exceptions

class CommandSyntaxException(message: String) : Exception(message)
