package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import it.ixvoria.s3app.data.TwprojectTodo

internal fun mainScreenTodoEditorAction(
    viewModel: S3ViewModel,
    overlayStack: SnapshotStateList<AppOverlay>,
    showMissingTwprojectApiKey: MutableState<Boolean>
): (TwprojectTodo) -> Unit = MainScreenTodoEditorAction(
    viewModel = viewModel,
    overlayStack = overlayStack,
    showMissingTwprojectApiKey = showMissingTwprojectApiKey
)

private class MainScreenTodoEditorAction(
    private val viewModel: S3ViewModel,
    private val overlayStack: SnapshotStateList<AppOverlay>,
    private val showMissingTwprojectApiKey: MutableState<Boolean>
) : (TwprojectTodo) -> Unit {
    // Both the overlay stack and the missing-API-key flag are handed on. Which one changes is
    // decided in mainScreenRequestTwprojectTodoEditor.
    override fun invoke(todo: TwprojectTodo) {
        mainScreenRequestTwprojectTodoEditor(
            viewModel = viewModel,
            overlayStack = overlayStack,
            showMissingTwprojectApiKey = showMissingTwprojectApiKey,
            todo = todo
        )
    }
}
