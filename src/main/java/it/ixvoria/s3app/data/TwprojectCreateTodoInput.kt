package it.ixvoria.s3app.data

/**
 * Only assigneeId and assignedById may be null. Dates stay strings, and every other field must be
 * supplied.
 */
data class TwprojectCreateTodoInput(
    val subject: String,
    val description: String,
    val taskId: Int,
    val assigneeId: Int?,
    val statusId: Int,
    val gravity: String,
    val assignedById: Int?,
    val shouldCloseByDate: String,
    val estimatedDurationMillis: Long,
    val signalledOnDate: String,
    val customField1: String,
    val customField2: String,
    val customField3: String,
    val customField4: String,
    val customField5: String,
)
