/*
 * Keeps one text value across recomposition and activity recreation, so user input is not lost.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable

/**
 * Starts empty, and each call site keeps its own saved value that callers read and write.
 */
@Composable
internal fun StartAmState(): MutableState<String> = rememberSaveable { mutableStateOf("") }
