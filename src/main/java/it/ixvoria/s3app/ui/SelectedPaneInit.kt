package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

private object SelectedPaneInit : () -> MutableState<TwprojectPane> {
    override fun invoke(): MutableState<TwprojectPane> = mutableStateOf(TwprojectPane.Todos)
}
