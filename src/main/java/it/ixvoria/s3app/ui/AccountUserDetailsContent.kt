/*
 * Shows three DetailRow entries: the signed-in user's username and full name, plus the server base
 * URL.
 */
package it.ixvoria.s3app.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.OpenInBrowser
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Work
import androidx.compose.runtime.Composable

@Composable
fun AccountUserDetailsContent(viewModel: S3ViewModel) {
    // A null user, or a null field on it, shows "-" so the row still renders.
    DetailRow("Username", viewModel.user?.username ?: "-", Icons.Filled.Person)
    DetailRow("Nome", viewModel.user?.fullName ?: "-", Icons.Filled.Work)
    DetailRow("Server", viewModel.baseUrl, Icons.Filled.OpenInBrowser)
}
