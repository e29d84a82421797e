package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState

internal fun mainScreenClearNotificationTodoAction(
    notificationTodoId: MutableState<String?>,
    notificationTodoCode: MutableState<String?>
): (String) -> Unit = MainScreenClearNotificationTodoAction(
    notificationTodoId = notificationTodoId,
    notificationTodoCode = notificationTodoCode
)

private class MainScreenClearNotificationTodoAction(
    private val notificationTodoId: MutableState<String?>,
    private val notificationTodoCode: MutableState<String?>
) : (String) -> Unit {
    override fun invoke(targetId: String) {
        // Either field matching is enough, and a null field never equals the non-null target.
        if (
            mainScreenNotificationTodoId(notificationTodoId) == targetId ||
            mainScreenNotificationTodoCode(notificationTodoCode) == targetId
        ) {
            // Both fields are reset together, so a match on the code also clears the id and the
            // other way round.
            mainScreenSetNotificationTodoId(notificationTodoId, todoId = null)
            mainScreenSetNotificationTodoCode(notificationTodoCode, code = null)
        }
    }
}
