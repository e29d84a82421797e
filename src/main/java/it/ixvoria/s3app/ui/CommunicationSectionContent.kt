/*
 * Lays out the editable fields of a client communication draft. Each field reads its current value
 * from draftState and writes changes back through a dedicated update object built around that same
 * state. The date field and the client button do not edit the draft themselves; they hand
 * showDatePickerState or showClientSelectorState to action objects. The causale field also depends
 * on isLoadingOptionsState and on whether any causale options exist.
 */
package it.ixvoria.s3app.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun CommunicationSectionContent(
    draftState: MutableState<ClientCommunicationDraft>,
    userOptions: List<Pair<String, String>>,
    communicationTypeOptions: List<Pair<String, String>>,
    causaleOptions: List<Pair<String, String>>,
    showDatePickerState: MutableState<Boolean>,
    showClientSelectorState: MutableState<Boolean>,
    viewModel: S3ViewModel,
    isLoadingOptionsState: MutableState<Boolean>,
) {
    // The displayed date comes from the draft, and taps go to ShowDatePickerAction, which is built
    // on showDatePickerState.
    DateField("Data invio/ricezione", draftState.value.date, ShowDatePickerAction(showDatePickerState))
    Text(
        "\u00c8 la data della comunicazione; la data di inserimento viene registrata separatamente.",
        style = MaterialTheme.typography.bodySmall,
    )
    Button(
        onClick = ClientSelectorOpener(showClientSelectorState),
        modifier = Modifier.fillMaxWidth(),
    ) {
        // The label object is built from the view model and the draft, then invoked with the
        // button's content scope as its argument.
        ClientCommunicationClientLabel(viewModel, draftState)(this)
    }
    InputField("Oggetto", draftState.value.oggetto, minLines = 1, maxLines = 3, onValueChange = ClientCommunicationOggettoUpdate(draftState))
    InputField("Persona di riferimento", draftState.value.persRif, onValueChange = ClientCommunicationPersRifUpdate(draftState))
    // Redattore and Tipo comunicazione are limited to their option lists, while Persona di
    // riferimento and Tipo di invio accept free text.
    ChoiceField("Redattore", draftState.value.redatt, userOptions, ClientCommunicationRedattUpdate(draftState))
    InputField("Tipo di invio", draftState.value.tipInv, onValueChange = ClientCommunicationTipInvUpdate(draftState))
    ChoiceField("Tipo comunicazione", draftState.value.tipoCom, communicationTypeOptions, ClientCommunicationTipoComUpdate(draftState))
    // The causale choice is only offered once the options are loaded and at least one exists
    if (isLoadingOptionsState.value) {
        Box(
            modifier = Modifier.fillMaxWidth().padding(8.dp),
            contentAlignment = Alignment.Center,
        ) {
            CircularProgressIndicator()
        }
    } else if (causaleOptions.isEmpty()) {
        DetailError("Nessuna causale attiva disponibile.")
    } else {
        ChoiceField("Causale", draftState.value.causale, causaleOptions, ClientCommunicationCausaleUpdate(draftState))
    }
    // Note shows three to six lines, while Oggetto shows one to three.
    InputField("Note", draftState.value.note, minLines = 3, maxLines = 6, onValueChange = ClientCommunicationNoteUpdate(draftState))
}
