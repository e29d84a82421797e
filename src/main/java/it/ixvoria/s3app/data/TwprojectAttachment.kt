/*
 * Immutable value holder for one attachment's ids, name, MIME type and URL.
 */
package it.ixvoria.s3app.data

data class TwprojectAttachment(
    val id: String,
    val uid: String,
    val name: String,
    val mime: String,
    val url: String,
)
