/*
 * Holds the notification channel id, the intent extra keys, a counter for notification ids and a
 * shared flow of tap routes. The messaging service writes these extras into notifications, and
 * handleIntent turns a tapped intent back into an S3NotificationRoute for collectors of routes.
 */
package it.ixvoria.s3app.notifications

import android.Manifest
import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

object S3NotificationCenter {
    const val CHANNEL_ID = "s3_updates"
    const val EXTRA_ROUTE = "route"
    const val EXTRA_TICKET_ID = "ticketId"
    const val EXTRA_TODO_ID = "todoId"
    const val EXTRA_TODO_CODE = "todoCode"
    const val EXTRA_CLIENT_STATUS = "clientStatus"
    const val EXTRA_BOOKING_ID = "bookingId"
    const val EXTRA_BOOKING_DATE = "bookingDate"

    /**
     * The counter is seeded from the clock, truncated to Int and possibly negative, and is atomic
     * so concurrent callers get distinct values.
     */
    private val notificationIds = AtomicInteger(System.currentTimeMillis().toInt())
    /**
     * With replay = 1, a collector that subscribes after a tap still receives the latest route.
     * Together with the extra slot the buffer holds two values, and tryEmit drops a value once a
     * slow collector fills it.
     */
    private val routeEvents = MutableSharedFlow<S3NotificationRoute>(
        replay = 1,
        extraBufferCapacity = 1
    )

    val routes: SharedFlow<S3NotificationRoute> = routeEvents.asSharedFlow()

    /**
     * Creating a channel with an id that already exists does not duplicate it, so this can run on
     * every service start.
     */
    fun createChannel(context: Context) {
        val manager = context.getSystemService(NotificationManager::class.java)
        manager?.createNotificationChannel(
            NotificationChannel(
                CHANNEL_ID,
                "Aggiornamenti S3",
                NotificationManager.IMPORTANCE_DEFAULT
            )
        )
    }

    /**
     * Only Android 13 and later have this runtime permission. The answer comes back to the
     * activity under the given request code.
     */
    fun requestPermission(activity: Activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), 4301)
        }
    }

    fun nextNotificationId(): Int = notificationIds.incrementAndGet()

    fun handleIntent(intent: Intent?) {
        // Intents without a non-blank route, including null intents, emit nothing. All other
        // extras are trimmed and default to empty strings.
        val route = intent?.getStringExtra(EXTRA_ROUTE).orEmpty().trim()
        if (route.isBlank()) {
            return
        }
        routeEvents.tryEmit(
            S3NotificationRoute(
                route = route,
                ticketId = intent?.getStringExtra(EXTRA_TICKET_ID).orEmpty().trim(),
                todoId = intent?.getStringExtra(EXTRA_TODO_ID).orEmpty().trim(),
                todoCode = intent?.getStringExtra(EXTRA_TODO_CODE).orEmpty().trim(),
                clientStatus = intent?.getStringExtra(EXTRA_CLIENT_STATUS).orEmpty().trim(),
                bookingId = intent?.getStringExtra(EXTRA_BOOKING_ID).orEmpty().trim(),
                bookingDate = intent?.getStringExtra(EXTRA_BOOKING_DATE).orEmpty().trim()
            )
        )
    }
}
