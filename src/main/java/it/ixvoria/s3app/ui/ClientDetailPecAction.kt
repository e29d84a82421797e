/*
 * Turns the client's PEC address into a no-argument callback that passes it to openEmail with the
 * stored context.
 */
package it.ixvoria.s3app.ui

import android.content.Context

import it.ixvoria.s3app.data.ClientDetail

internal class ClientDetailPecAction(
    private val context: Context,
    private val current: ClientDetail,
) : () -> Unit {
    override fun invoke(): Unit = openEmail(context, current.pec)
}
