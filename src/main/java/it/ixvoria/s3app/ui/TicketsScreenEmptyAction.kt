/*
 * A no-argument callback that does nothing; being private, it is visible only inside this file.
 */
package it.ixvoria.s3app.ui

private class TicketsScreenEmptyAction : () -> Unit {
    override fun invoke() {}
}
