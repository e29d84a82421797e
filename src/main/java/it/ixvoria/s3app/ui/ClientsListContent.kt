/*
 * Builds the clients lazy list as a function value that is applied to a LazyListScope. Invoking it
 * adds a header item built by ClientsScreenItemContent, which gets the search and filter states,
 * counts and options. After the header it adds either an EmptyState item or one ClientCard per
 * client. The filter values are MutableState objects owned by the caller, so the header and the
 * cards read the same values.
 */
package it.ixvoria.s3app.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState

import it.ixvoria.s3app.data.ClientRecord
import it.ixvoria.s3app.data.TicketFilterOption

/**
 * Receives data that is already filtered and the caller's state objects; nothing here filters, so
 * filteredClients must be computed before construction.
 */
internal class ClientsListContent(
    private val filteredClients: List<ClientRecord>,
    private val searchText: MutableState<String>,
    private val selectedProvince: MutableState<String>,
    private val selectedCountry: MutableState<String>,
    private val selectedClientStatus: MutableState<String>,
    private val selectedCommerciale: MutableState<String>,
    private val selectedOffersFilter: MutableState<String>,
    private val selectedOfferStatus: MutableState<String>,
    private val onAdd: () -> Unit,
    private val totalOffersCount: Int,
    private val totalAttachmentsCount: Int,
    private val activeFiltersCount: Int,
    private val provinceOptions: List<TicketFilterOption>,
    private val countryOptions: List<TicketFilterOption>,
    private val clientStatusOptions: List<TicketFilterOption>,
    private val commercialeOptions: List<TicketFilterOption>,
    private val offersOptions: List<TicketFilterOption>,
    private val onOpenDetail: (ClientRecord, String) -> Unit,
) : (LazyListScope) -> Unit {

    override operator fun invoke(lazyListScope: LazyListScope) {
        with(lazyListScope) {
            // The header item is always first, so the list has at least one item even when no
            // client matches.
            item {
                ClientsScreenItemContent(
                    searchText,
                    selectedProvince,
                    selectedCountry,
                    selectedClientStatus,
                    selectedCommerciale,
                    selectedOffersFilter,
                    selectedOfferStatus,
                    onAdd,
                    filteredClients,
                    totalOffersCount,
                    totalAttachmentsCount,
                    activeFiltersCount,
                    provinceOptions,
                    countryOptions,
                    clientStatusOptions,
                    commercialeOptions,
                    offersOptions
                ).run { invoke() }
            }

            if (filteredClients.isEmpty()) {
                item { EmptyState() }
            } else {
                // Keys come from ClientsScreenRecordId, so card state follows each client when the
                // list reorders; Compose rejects duplicate keys. Each card gets the current offer
                // status value and an action that holds the state itself.
                items(
                    items = filteredClients,
                    key = ClientsScreenRecordId
                ) { client ->
                    ClientCard(client, selectedOfferStatus.value, ClientOpenDetailAction(onOpenDetail, client, selectedOfferStatus))
                }
            }
        }
    }
}
