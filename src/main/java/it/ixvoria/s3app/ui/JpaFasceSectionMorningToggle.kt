/*
 * Adapts a Boolean toggle callback to onMorningToggle, ignoring the checked value.
 */
package it.ixvoria.s3app.ui

internal class JpaFasceSectionMorningToggle(
    private val onMorningToggle: () -> Unit,
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        onMorningToggle()
    }
}
