/*
 * Turns the client's second email into a no-argument callback that passes it to openEmail with the
 * stored context.
 */
package it.ixvoria.s3app.ui

import android.content.Context

import it.ixvoria.s3app.data.ClientDetail

internal class ClientDetailEmail2Action(
    private val context: Context,
    private val current: ClientDetail,
) : () -> Unit {
    override fun invoke(): Unit = openEmail(context, current.email2)
}
