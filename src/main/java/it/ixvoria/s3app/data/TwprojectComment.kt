/*
 * Immutable value holder for one comment's id, text, author and date.
 */
package it.ixvoria.s3app.data

data class TwprojectComment(
    val id: String,
    val comment: String,
    val author: String,
    val date: String,
)
