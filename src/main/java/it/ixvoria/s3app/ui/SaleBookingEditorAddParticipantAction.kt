/*
 * Adds a user's code to the shared participant list without case-insensitive duplicates, then
 * closes the participant menu.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState
import it.ixvoria.s3app.data.PortalUser

internal class SaleBookingEditorAddParticipantAction(
    private val user: PortalUser,
    private val participantsState: MutableState<List<String>>,
    private val menuExpandedState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        val current = participantsState.value
        // Case-insensitive de-duplication, keeping the first occurrence
        val next = (current + user.code).distinctBy { it.lowercase() }
        // For example, ["ab", "cd"] plus code "AB" stays ["ab", "cd"], so re-adding an existing
        // participant changes nothing.
        participantsState.value = next
        menuExpandedState.value = false
    }
}
