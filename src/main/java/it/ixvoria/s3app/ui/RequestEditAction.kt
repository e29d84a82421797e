/*
 * Binds one request to an edit callback as a no-argument action.
 */
package it.ixvoria.s3app.ui

import it.ixvoria.s3app.data.RequestRecord

class RequestEditAction(
    private val onEdit: (RequestRecord) -> Unit,
    private val request: RequestRecord
) : () -> Unit {
    override fun invoke() {
        onEdit(request)
    }
}
