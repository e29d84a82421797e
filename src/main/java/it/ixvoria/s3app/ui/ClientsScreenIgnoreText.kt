/*
 * Text callback that discards every string it receives, doing nothing.
 */
package it.ixvoria.s3app.ui

private object ClientsScreenIgnoreText : (String) -> Unit {
    override fun invoke(text: String) = Unit
}
