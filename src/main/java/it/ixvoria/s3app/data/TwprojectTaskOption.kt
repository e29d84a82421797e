/*
 * Holds one selectable task as an id, code and display name.
 */
package it.ixvoria.s3app.data

data class TwprojectTaskOption(
    val id: String,
    val code: String,
    val name: String,
)
