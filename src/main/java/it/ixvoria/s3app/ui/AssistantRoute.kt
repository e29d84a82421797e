/*
 * Describes a screen destination with an optional client, offer, string draft fields and
 * attachment reference; every field but the screen defaults to null or an empty map.
 */
package it.ixvoria.s3app.ui

import it.ixvoria.s3app.data.AssistantAttachmentTarget
import it.ixvoria.s3app.data.ClientDetail
import it.ixvoria.s3app.data.ClientOffer

data class AssistantRoute(
    val screen: String,
    val client: ClientDetail? = null,
    val offer: ClientOffer? = null,
    val draft: Map<String, String> = emptyMap(),
    val attachmentId: String? = null,
    val attachmentTarget: AssistantAttachmentTarget? = null
)
