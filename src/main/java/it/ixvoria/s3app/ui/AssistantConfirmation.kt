/*
 * Holds a summary, key-value fields and a confirm label that callers may override.
 */
package it.ixvoria.s3app.ui

data class AssistantConfirmation(
    val summary: String,
    val fields: Map<String, String>,
    val confirmLabel: String = "Conferma modifica"
)
