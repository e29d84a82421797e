/*
 * Adapts a Boolean toggle callback to onAfternoonToggle, ignoring the checked value.
 */
package it.ixvoria.s3app.ui

internal class JpaFasceSectionAfternoonToggle(
    private val onAfternoonToggle: () -> Unit,
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        onAfternoonToggle()
    }
}
