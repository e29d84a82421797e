/*
 * Wraps the communication editing form in a titled "Comunicazione" section so that it can appear
 * as a single item of a lazy list. Every state holder and option list is passed unchanged to
 * CommunicationSectionContent, which reads and writes them. Nothing is stored here.
 */
package it.ixvoria.s3app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun LazyItemScope.CommunicationItem(
    draftState: MutableState<ClientCommunicationDraft>,
    userOptions: List<Pair<String, String>>,
    communicationTypeOptions: List<Pair<String, String>>,
    causaleOptions: List<Pair<String, String>>,
    showDatePickerState: MutableState<Boolean>,
    showClientSelectorState: MutableState<Boolean>,
    viewModel: S3ViewModel,
    isLoadingOptionsState: MutableState<Boolean>,
) {
    // The section title is fixed, and the content lambda only forwards the parameters.
    DetailSection("Comunicazione") {
        CommunicationSectionContent(
            draftState = draftState,
            userOptions = userOptions,
            communicationTypeOptions = communicationTypeOptions,
            causaleOptions = causaleOptions,
            showDatePickerState = showDatePickerState,
            showClientSelectorState = showClientSelectorState,
            viewModel = viewModel,
            isLoadingOptionsState = isLoadingOptionsState,
        )
    }
}
