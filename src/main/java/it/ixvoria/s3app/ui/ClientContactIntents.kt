package it.ixvoria.s3app.ui

import android.content.Context
import android.content.Intent
import android.net.Uri

// The host's dialer, mail app and browser, opened from the contact rows of the client detail.

internal fun openDial(context: Context, number: String) {
    context.startActivity(Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number.trim(), null)))
}

internal fun openEmail(context: Context, address: String) {
    context.startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address.trim())))
}

/**
 * A stored address without a scheme ("www.acme.example") is opened as https.
 */
internal fun openWebsite(context: Context, website: String) {
    val address = website.trim()
    val url = if (address.contains("://")) address else "https://$address"
    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
}
