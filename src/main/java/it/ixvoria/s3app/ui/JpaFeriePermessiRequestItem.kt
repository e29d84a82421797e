/*
 * Builds the request details card from the constructor's MutableStates: commessa type, request
 * type, start and end dates, and description. Each state's current value and a change handler
 * built on that state go to three field composables, which appear in order: type fields, date
 * fields, then the description. The description state feeds two handlers, one for the commessa
 * description and one for the free text field.
 */
package it.ixvoria.s3app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import java.time.format.DateTimeFormatter

class JpaFeriePermessiRequestItem(
        private val requestTypeOptions: List<JpaRequestTypeOption>,
        private val tipoCommessa: MutableState<String>,
        private val tipoRichiesta: MutableState<String>,
        private val descrizione: MutableState<String>,
        private val includeMorning: MutableState<Boolean>,
        private val includeAfternoon: MutableState<Boolean>,
        private val dal: MutableState<String>,
        private val al: MutableState<String>,
        private val italianDateFormatter: DateTimeFormatter
) {
    /**
     * Handlers inside remember are created once and keep capturing the same MutableState objects.
     * The date range handler from italianDateFormatter is not remembered, so it is rebuilt on
     * every recomposition. The start date handler is given the end state as well.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope) = DetailCard(
            content = {
                val tipoCommessaValue = tipoCommessa.readTipoCommessa()
                val tipoRichiestaValue = tipoRichiesta.readTipoRichiesta()
                val tipoCommessaChangeHandler = remember { tipoCommessa.tipoCommessaChange() }
                val commessaDescrizioneChangeHandler = remember { descrizione.commessaDescrizioneChange() }
                val tipoRichiestaChangeHandler = remember {
                    // The request type handler is given both slot flags as well as the request
                    // type state.
                    tipoRichiesta.tipoRichiestaChange(includeMorning, includeAfternoon)
                }
                JpaTipoRichiestaFields(
                        tipoCommessaValue, tipoRichiestaValue, tipoCommessaChangeHandler,
                        jpaCommessaOptions, requestTypeOptions, commessaDescrizioneChangeHandler,
                        tipoRichiestaChangeHandler
                )

                val dalValue = dal.readDal()
                val dalChangeHandler = remember { dal.dalChange(al) }
                val alValue = al.readAl()
                JpaDateFields(dalValue, dalChangeHandler, alValue, italianDateFormatter.dateRangeChange(dal, al))

                val descrizioneValue = descrizione.readDescrizione()
                val descrizioneChangeHandler = remember { descrizione.descrizioneFieldChange() }
                JpaDescriptionField(descrizioneValue, descrizioneChangeHandler)
            }
    )

}
