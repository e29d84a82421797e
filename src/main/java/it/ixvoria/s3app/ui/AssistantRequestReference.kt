/*
 * Adapts a repository into a plain callable, so assistant API requests can be made like a function
 * call.
 */
package it.ixvoria.s3app.ui

import it.ixvoria.s3app.data.S3Repository

import org.json.JSONObject

/**
 * Callable reference bound to [S3Repository.callAssistantApi].
 */
private class AssistantRequestReference(private val receiver: S3Repository) {
    /**
     * Payload is passed third and query fourth, which is the reverse of this function's parameter
     * order.
     */
    suspend operator fun invoke(
        path: String,
        method: String,
        query: JSONObject?,
        payload: JSONObject?
    ) = receiver.callAssistantApi(
        path,
        method,
        payload,
        query
    )
}
