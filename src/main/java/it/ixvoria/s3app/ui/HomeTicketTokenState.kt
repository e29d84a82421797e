/*
 * Supplies a fresh integer state starting at zero for the home ticket token.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal val HomeTicketTokenState: () -> MutableState<Int> = { mutableStateOf(value = 0) }
