/*
 * Client-side entry point whose initializer does no work.
 */
package app.evtatia.hammer.client

import net.fabricmc.api.ClientModInitializer

object HammerClient : ClientModInitializer {
	override fun onInitializeClient() {
	}
}
