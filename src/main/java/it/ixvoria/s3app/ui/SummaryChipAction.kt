package it.ixvoria.s3app.ui

/**
 * Default click action for the summary chip: does nothing.
 */
internal object SummaryChipAction : () -> Unit {
    /**
     * Empty on purpose; as an object, every caller shares one instance.
     */
    override fun invoke() {}
}
