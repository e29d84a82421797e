/*
 * Keeps one integer value across recomposition and activity recreation instead of resetting it.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable

/**
 * Starts at 9 until written, and each call site keeps its own saved value.
 */
@Composable
internal fun StatusIdState(): MutableState<Int> = rememberSaveable { mutableStateOf(9) }
