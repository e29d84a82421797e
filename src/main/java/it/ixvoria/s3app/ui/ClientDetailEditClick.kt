/*
 * Captures one client detail up front and passes that same detail to onEdit each time it is
 * invoked.
 */
package it.ixvoria.s3app.ui

import it.ixvoria.s3app.data.ClientDetail

private class ClientDetailEditClick(
    private val onEdit: (ClientDetail) -> Unit,
    private val current: ClientDetail,
) : () -> Unit {
    override fun invoke() {
        onEdit(current)
    }
}
