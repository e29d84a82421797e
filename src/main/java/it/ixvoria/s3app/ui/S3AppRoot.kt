package it.ixvoria.s3app.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel
import kotlinx.coroutines.launch

/**
 * The app's root: one S3ViewModel for the activity, bootstrapped once (saved session or saved
 * credentials), then the login screen or the main screen.
 */
@Composable
fun S3AppRoot() {
    val viewModel: S3ViewModel = viewModel()
    // The login runs in the root's scope: the login screen leaves as soon as the user is set, while
    // the first data are still loading.
    val scope = rememberCoroutineScope()
    LaunchedEffect(viewModel) { viewModel.bootstrap() }
    when {
        viewModel.isBootstrapping -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            CircularProgressIndicator()
        }
        viewModel.user == null -> LoginScreen(viewModel) { username, password ->
            scope.launch { S3AppRootLoginTask(viewModel, username, password)(this) }
        }
        else -> {
            // The silent update check of each start: a newer version shows MainScreen's update dialog.
            LaunchedEffect(viewModel) { viewModel.checkForUpdate() }
            MainScreen(viewModel)
        }
    }
}
