/*
 * Immutable record of one history item, with every field held as text.
 */
package it.ixvoria.s3app.data

data class TwprojectHistoryEntry(
    val id: String,
    val title: String,
    val detail: String,
    val date: String,
)
