/*
 * Turns the client's website into a no-argument callback that passes it to openWebsite with the
 * stored context.
 */
package it.ixvoria.s3app.ui

import android.content.Context

import it.ixvoria.s3app.data.ClientDetail

internal class ClientDetailWebsiteAction(
    private val context: Context,
    private val current: ClientDetail,
) : () -> Unit {
    override fun invoke(): Unit = openWebsite(context, current.website)
}
