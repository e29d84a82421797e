/*
 * Callback that ends editing by calling JpaAbsenceHistoryUpdateOwner.setEditing with false.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState

internal class JpaAbsenceHistoryStopEditing(
    private val editing: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        JpaAbsenceHistoryUpdateOwner.setEditing(editing, false)
    }
}
