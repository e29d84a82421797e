package it.ixvoria.s3app.ui

internal suspend fun S3ViewModel.refreshRapportiniForMonthAll(monthKey: String) {
    // Always reloads the month's rapportini, even when that month is already held.
    refreshRapportini(monthKey = monthKey, force = true)
}
