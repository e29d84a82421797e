/*
 * Validates and saves a Twproject personal API key when invoked as a click handler. It clears
 * earlier feedback, rejects a blank key at once, and otherwise launches a coroutine in the given
 * scope that asks the view model to verify and store the key. The outcome is reported through the
 * message, error and saving-flag states the screen reads.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SaveTwprojectApiKeyAction(
    private val scope: CoroutineScope,
    private val twprojectMessage: MutableState<String?>,
    private val twprojectError: MutableState<String?>,
    private val twprojectApiKey: MutableState<String>,
    private val isSavingTwprojectApiKey: MutableState<Boolean>,
    private val viewModel: S3ViewModel
): ()  -> Unit {
    override fun invoke() {
        // Both feedback lines are cleared first so only the result of this attempt is shown.
        twprojectMessage.value = null
        twprojectError.value = null

        when {
            // isBlank also rejects whitespace-only input such as three spaces, and no coroutine is
            // launched then.
            twprojectApiKey.value.isBlank() -> {
                twprojectError.value = "La chiave personale Twproject è obbligatoria"
            }

            else -> {
                scope.launch {
                    isSavingTwprojectApiKey.value = true

                    runCatching {
                        // The key is read when the coroutine runs, not at click time.
                        viewModel.verifyAndSaveTwprojectPersonalApiKey(twprojectApiKey.value)
                    }
                        .onSuccess { message ->
                            twprojectMessage.value = message
                        }
                        .onFailure { throwable ->
                            // Cancellation (the screen left) stops the coroutine, not a key error.
                            if (throwable is CancellationException) throw throwable
                            // A failure with no message falls back to the fixed text.
                            twprojectError.value = throwable.message
                                ?: "Chiave personale Twproject non valida"
                        }

                    // Runs after both success and failure, not after cancellation.
                    isSavingTwprojectApiKey.value = false
                }
            }
        }

    }
}
