/*
 * Carries one pending teleport request between two players, stamped when it is created.
 */
package app.evtatia.hammer.tpa

import java.util.UUID

data class TpaRequest(
    val fromUuid: UUID,
    val toUuid: UUID,
    val isHere: Boolean,
    val timestamp: Long = System.currentTimeMillis()
)
