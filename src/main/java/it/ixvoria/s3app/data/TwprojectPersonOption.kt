/*
 * Immutable person choice holding an id, a code and a display name as strings.
 */
package it.ixvoria.s3app.data

data class TwprojectPersonOption(
    val id: String,
    val code: String,
    val name: String,
)
