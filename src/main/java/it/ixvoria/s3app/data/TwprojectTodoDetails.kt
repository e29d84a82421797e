package it.ixvoria.s3app.data

/**
 * Every field is required and non-null, so callers must supply empty strings or lists for missing
 * values. Dates stay as strings, and the duration is a Long in milliseconds. commentCount is set
 * separately and is not derived from comments.
 */
data class TwprojectTodoDetails(
    val id: String,
    val subject: String,
    val description: String,
    val taskId: String,
    val taskName: String,
    val taskCode: String,
    val assigneeId: String,
    val assigneeName: String,
    val assignedById: String,
    val assignedByName: String,
    val statusId: Int,
    val statusName: String,
    val gravity: String,
    val gravityName: String,
    val shouldCloseBy: String,
    val signalledOn: String,
    val estimatedDurationMillis: Long,
    val customField1: String,
    val customField2: String,
    val customField3: String,
    val customField4: String,
    val customField5: String,
    val attachments: List<TwprojectAttachment>,
    val comments: List<TwprojectComment>,
    val commentCount: Int
)
