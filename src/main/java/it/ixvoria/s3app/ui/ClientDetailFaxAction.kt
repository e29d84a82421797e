/*
 * Turns the client's fax number into a no-argument callback that passes it to openDial with the
 * stored context.
 */
package it.ixvoria.s3app.ui

import android.content.Context

import it.ixvoria.s3app.data.ClientDetail

internal class ClientDetailFaxAction(
    private val context: Context,
    private val current: ClientDetail,
) : () -> Unit {
    override fun invoke(): Unit = openDial(context, current.fax)
}
