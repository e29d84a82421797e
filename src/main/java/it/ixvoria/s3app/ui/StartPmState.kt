/*
 * Keeps one text value across recomposition and activity recreation, so user input is not lost.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable

/**
 * Starts empty, and each call site gets an independent state rather than a shared one.
 */
@Composable
internal fun StartPmState(): MutableState<String> = rememberSaveable { mutableStateOf("") }
