/*
 * Stateless singleton callback; invoking it has no effect because its body is empty.
 */
package it.ixvoria.s3app.ui

internal object JpaFeriePermessiInvalidCredentialsNoOp : () -> Unit {
    override fun invoke() {
    }
}
