/*
 * Adapts the leave-and-permits navigation callback into a callable action object.
 */
package it.ixvoria.s3app.ui

internal class OpenJpaFeriePermessiAction(
    private val onOpenJpaFeriePermessi: () -> Unit
) : () -> Unit by {
    onOpenJpaFeriePermessi()
}
