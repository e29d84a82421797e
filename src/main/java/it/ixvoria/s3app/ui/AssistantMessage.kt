/*
 * Holds one chat message; each instance gets a fresh random UUID as its id unless one is passed.
 */
package it.ixvoria.s3app.ui

import java.util.UUID

data class AssistantMessage(
    val id: String = UUID.randomUUID().toString(),
    val text: String,
    val user: Boolean = false,
    val turnId: String? = null,
    val question: String = "",
    val rating: Int? = null
)
