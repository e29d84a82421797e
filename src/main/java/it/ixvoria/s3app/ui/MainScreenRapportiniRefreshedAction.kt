/*
 * Builds the (Int) -> Unit called when a rapportini refresh finishes, which may turn the main
 * refreshing flag off.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState

internal fun mainScreenRapportiniRefreshedAction(
    rapportiniRefreshToken: MutableState<Int>,
    isMainRefreshing: MutableState<Boolean>
): (Int) -> Unit = MainScreenRapportiniRefreshedAction(
    rapportiniRefreshToken = rapportiniRefreshToken,
    isMainRefreshing = isMainRefreshing
)

private class MainScreenRapportiniRefreshedAction(
    private val rapportiniRefreshToken: MutableState<Int>,
    private val isMainRefreshing: MutableState<Boolean>
) : (Int) -> Unit {
    // With the stored token at 5, a completion carrying 4 leaves the flag as it is, while one
    // carrying 5 sets it to false.
    override fun invoke(refreshToken: Int) {
        // Only the completion of the latest requested refresh stops the indicator.
        if (refreshToken == mainScreenRapportiniRefreshToken(rapportiniRefreshToken)) {
            mainScreenSetIsMainRefreshing(isMainRefreshing, value = false)
        }
    }
}
