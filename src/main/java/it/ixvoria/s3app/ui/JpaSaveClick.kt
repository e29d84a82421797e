/*
 * Validates JPA credentials from the shared form state on a save click, then submits them,
 * reporting the outcome through the message and error states. Blank input fails at once without
 * launching anything. Otherwise a coroutine sets the saving flag, calls the view model, and clears
 * the flag afterwards.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class JpaSaveClick(
    private val scope: CoroutineScope,
    private val jpaUsername: MutableState<String>,
    private val jpaMessage: MutableState<String?>,
    private val jpaError: MutableState<String?>,
    private val jpaPassword: MutableState<String>,
    private val isSavingJpaCredentials: MutableState<Boolean>,
    private val viewModel: S3ViewModel
) : () -> Unit {
    override fun invoke() {
        val username = jpaUsername.value.trim()
        // Both results are cleared first, so an outcome from an earlier attempt never stays beside
        // the new one.
        jpaMessage.value = null
        jpaError.value = null
        if (username.isBlank() || jpaPassword.value.isBlank()) {
            jpaError.value = "Username JPA e Password JPA sono obbligatori"
        } else {
            scope.launch {
                isSavingJpaCredentials.value = true
                // Only the username is trimmed. The password is read when the coroutine runs and
                // is sent as typed.
                runCatching { viewModel.verifyAndSaveJpaCredentials(username, jpaPassword.value) }
                    .onSuccess { message -> jpaMessage.value = message }
                    .onFailure { error -> jpaError.value = error.message ?: "Credenziali JPA non valide" }
                // Runs after either outcome because runCatching absorbs the failure.
                isSavingJpaCredentials.value = false
            }
        }
    }
}
