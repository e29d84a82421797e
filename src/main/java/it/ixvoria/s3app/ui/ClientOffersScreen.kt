package it.ixvoria.s3app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import it.ixvoria.s3app.data.ClientDetail
import it.ixvoria.s3app.data.ClientOffer
import java.util.Locale

/**
 * The offers of one client, newest first as the portal sends them; a tap opens the offer's
 * attachments.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ClientOffersScreen(
    detail: ClientDetail,
    viewModel: S3ViewModel,
    onClose: () -> Unit,
    onOpenAttachments: (ClientOffer) -> Unit,
) {
    val offers = remember { mutableStateOf<List<ClientOffer>>(emptyList()) }
    val isLoading = remember { mutableStateOf(true) }
    val loadError = remember { mutableStateOf<String?>(null) }

    LaunchedEffect(detail.id) {
        isLoading.value = true
        loadError.value = null
        runCatching { viewModel.loadClientOffers(detail.id) }
            .onSuccess { offers.value = it }
            .onFailure { loadError.value = it.message ?: "Impossibile caricare le offerte." }
        isLoading.value = false
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Offerte") },
                navigationIcon = { CloseButtonContent(onClose)() },
            )
        },
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            item {
                Text(detail.businessName, style = MaterialTheme.typography.titleLarge)
                Text(detail.code, style = MaterialTheme.typography.labelMedium)
            }
            when {
                isLoading.value -> item { CircularProgressIndicator() }
                loadError.value != null -> item { ErrorCard(loadError.value ?: "Errore") }
                offers.value.isEmpty() -> item { EmptyState("Nessuna offerta per questo cliente.") }
                else -> items(offers.value, key = { it.offerId }) { offer ->
                    ClientOfferCard(offer, onOpen = { onOpenAttachments(offer) })
                }
            }
        }
    }
}

@Composable
private fun ClientOfferCard(offer: ClientOffer, onOpen: () -> Unit) {
    CardItem(onClick = onOpen) {
        Text("Offerta ${offer.offerNumber}", style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.SemiBold))
        Text(offer.description)
        Text(
            listOf(formatDisplayDate(offer.date), offer.status, offer.type, offer.insertedBy)
                .filter { it.isNotBlank() && it != "-" }
                .joinToString(" · "),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // Only the parts the offer has: hardware, software and services.
        val amounts = listOf("HW" to offer.amountHd, "SW" to offer.amountSw, "Servizi" to offer.amountSe)
            .filter { it.second != 0.0 }
            .joinToString(" · ") { (label, amount) -> "$label € " + String.format(Locale.ITALY, "%,.2f", amount) }
        if (amounts.isNotBlank()) Text(amounts, style = MaterialTheme.typography.bodyMedium)
        TicketInfoChip("Allegati ${offer.attachmentsCount}")
    }
}
