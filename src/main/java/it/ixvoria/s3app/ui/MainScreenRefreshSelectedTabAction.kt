/*
 * Binds the coroutine scope, refreshing flag, selected tab, view model and both refresh tokens
 * into a () -> Unit that forwards them to mainScreenRefreshSelectedTab on every call. It passes
 * the state holders rather than their values, so the refresh sees the tab and tokens as they are
 * when the action runs, not when it was built. When built from the same holders, the rapportini
 * refreshed action reads the same flag and token.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal fun mainScreenRefreshSelectedTabAction(
    scope: CoroutineScope,
    isMainRefreshing: MutableState<Boolean>,
    selectedTab: MutableState<MainTab>,
    rapportiniRefreshToken: MutableState<Int>,
    viewModel: S3ViewModel,
    ticketsRefreshToken: MutableState<Int>
): () -> Unit = MainScreenRefreshSelectedTabAction(
    scope = scope,
    isMainRefreshing = isMainRefreshing,
    selectedTab = selectedTab,
    rapportiniRefreshToken = rapportiniRefreshToken,
    viewModel = viewModel,
    ticketsRefreshToken = ticketsRefreshToken
)

private class MainScreenRefreshSelectedTabAction(
    private val scope: CoroutineScope,
    private val isMainRefreshing: MutableState<Boolean>,
    private val selectedTab: MutableState<MainTab>,
    private val rapportiniRefreshToken: MutableState<Int>,
    private val viewModel: S3ViewModel,
    private val ticketsRefreshToken: MutableState<Int>
) : () -> Unit {
    override fun invoke() {
        mainScreenRefreshSelectedTab(
            scope = scope,
            isMainRefreshing = isMainRefreshing,
            selectedTab = selectedTab,
            rapportiniRefreshToken = rapportiniRefreshToken,
            viewModel = viewModel,
            ticketsRefreshToken = ticketsRefreshToken
        )
    }
}
