package it.ixvoria.s3app.ui

private class TodoStatusSelection(
    private val onSelected: (String) -> Unit,
    private val allSelected: Boolean
) : () -> Unit {
    /**
     * Acts as a toggle: from all selected it goes back to the defaults, otherwise to "all".
     */
    override fun invoke() = onSelected(
        if (allSelected) serializeTwprojectTodoStatuses(
            twprojectTodoDefaultStatuses
        ) else "all"
    )
}
