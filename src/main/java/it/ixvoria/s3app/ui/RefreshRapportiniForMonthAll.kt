package it.ixvoria.s3app.ui

internal suspend fun S3ViewModel.refreshRapportiniForMonthAll(monthKey: String) {
    // Always reloads clients together with the month's rapportini.
    refreshRapportini(monthKey = monthKey, reloadClients = true)
}
