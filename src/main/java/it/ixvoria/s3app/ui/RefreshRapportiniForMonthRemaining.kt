package it.ixvoria.s3app.ui

internal suspend fun S3ViewModel.refreshRapportiniForMonthRemaining(monthKey: String) {
    // Same call as the refresh-all path, forced too.
    refreshRapportini(monthKey = monthKey, force = true)
}
