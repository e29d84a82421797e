/*
 * Wraps the classification inputs in a DetailSection titled "Classifica e riferimenti", passing
 * the caller's draft through.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
fun ClassificationSection(draft: MutableState<ClientDraft>) {
    DetailSection(title = "Classifica e riferimenti") {
        ClassificationFields(draft)
    }
}
