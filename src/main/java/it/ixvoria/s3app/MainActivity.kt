/*
 * Creates the notification channel, starts push registration and hands the launching intent to the
 * notification center before showing the themed Compose UI; intents arriving later are handled the
 * same way.
 */
package it.ixvoria.s3app

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import it.ixvoria.s3app.notifications.AndroidPushRegistrar
import it.ixvoria.s3app.notifications.S3NotificationCenter
import it.ixvoria.s3app.ui.S3AppRoot
import it.ixvoria.s3app.ui.S3Theme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        S3NotificationCenter.createChannel(this)
        AndroidPushRegistrar.initialize(applicationContext)
        S3NotificationCenter.handleIntent(intent)
        setContent {
            S3Theme {
                S3AppRoot()
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Makes later reads of the activity's intent return this one instead of the launching
        // intent.
        setIntent(intent)
        S3NotificationCenter.handleIntent(intent)
    }
}
