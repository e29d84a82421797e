/*
 * Sets up the default Firebase app from fixed option values and reads the messaging token from it.
 * readToken calls initialize first, so callers need only readToken to get a token or null.
 */
package it.ixvoria.s3app.notifications

import android.content.Context
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object AndroidPushRegistrar {
    fun initialize(context: Context): Boolean {
        // Returns early when any FirebaseApp already exists, so initializeApp runs at most once
        // per process through this path.
        if (FirebaseApp.getApps(context).isNotEmpty()) {
            return true
        }

        val appId = "YOUR_FIREBASE_APP_ID".trim()
        val apiKey = "YOUR_FIREBASE_API_KEY".trim()
        val projectId = "YOUR_FIREBASE_PROJECT_ID".trim()
        val sender = "YOUR_FIREBASE_SENDER_ID".trim()
        // If any value trims to blank, no app is created and false is returned, which makes
        // readToken return null.
        if (appId.isBlank() || apiKey.isBlank() || projectId.isBlank() || sender.isBlank()) {
            return false
        }

        val options = FirebaseOptions.Builder()
            .setApplicationId(appId)
            .setApiKey(apiKey)
            .setProjectId(projectId)
            .setGcmSenderId(sender)
            .build()
        FirebaseApp.initializeApp(context, options)
        return true
    }

    /**
     * Runs on the IO dispatcher because Tasks.await blocks its thread. Any failure while awaiting
     * the token is caught by runCatching and turned into null.
     */
    suspend fun readToken(context: Context): String? = withContext(Dispatchers.IO) {
        if (!initialize(context)) {
            return@withContext null
        }
        runCatching {
            Tasks.await(FirebaseMessaging.getInstance().token)
        }.getOrNull()
    }
}
