/*
 * Supplies a fresh tab selection state that starts on Home.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal val SelectedTabState: () -> MutableState<MainTab> = { mutableStateOf(MainTab.Home) }
