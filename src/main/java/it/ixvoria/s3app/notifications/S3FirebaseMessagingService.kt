/*
 * Turns each incoming push message into a system notification that opens MainActivity. The title
 * and body are taken from the message, and the data keys are copied into the launch intent as
 * extras. S3NotificationCenter.handleIntent later reads those extras back and publishes them as a
 * route. The channel is created in onCreate, before any message is posted to it.
 */
package it.ixvoria.s3app.notifications

import android.Manifest
import android.content.Intent
import android.app.PendingIntent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import it.ixvoria.s3app.MainActivity
import it.ixvoria.s3app.R

class S3FirebaseMessagingService : FirebaseMessagingService() {
    override fun onCreate() {
        super.onCreate()
        S3NotificationCenter.createChannel(this)
    }

    override fun onMessageReceived(message: RemoteMessage) {
        // Title and body each prefer the notification payload, then the data map, then a fixed
        // text, so a message missing both still shows something.
        val title = message.notification?.title
            ?: message.data["title"]
            ?: "S3 App"
        val body = message.notification?.body
            ?: message.data["body"]
            ?: "Nuovo aggiornamento disponibile."
        // orEmpty makes every extra a non-null string. A message with no "route" key yields an
        // empty route, which handleIntent ignores when the notification is tapped.
        val route = message.data["route"].orEmpty()
        val ticketId = message.data["ticketId"].orEmpty()
        val todoId = message.data["todoId"].orEmpty()
        val todoCode = message.data["todoCode"].orEmpty()
        val clientStatus = message.data["clientStatus"].orEmpty()
        val bookingId = message.data["bookingId"].orEmpty()
        val bookingDate = message.data["bookingDate"].orEmpty()
        // One fresh id is both the PendingIntent request code and the notification id. With
        // FLAG_UPDATE_CURRENT, a reused request code would overwrite the extras of an earlier,
        // still-visible notification.
        val notificationId = S3NotificationCenter.nextNotificationId()
        val intent = Intent(this, MainActivity::class.java).apply {
            // CLEAR_TOP with SINGLE_TOP reuses a MainActivity already on top of the task instead
            // of stacking a new one.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            putExtra(S3NotificationCenter.EXTRA_ROUTE, route)
            putExtra(S3NotificationCenter.EXTRA_TICKET_ID, ticketId)
            putExtra(S3NotificationCenter.EXTRA_TODO_ID, todoId)
            putExtra(S3NotificationCenter.EXTRA_TODO_CODE, todoCode)
            putExtra(S3NotificationCenter.EXTRA_CLIENT_STATUS, clientStatus)
            putExtra(S3NotificationCenter.EXTRA_BOOKING_ID, bookingId)
            putExtra(S3NotificationCenter.EXTRA_BOOKING_DATE, bookingDate)
        }
        // FLAG_IMMUTABLE is required for PendingIntents from Android 12 onward.
        val pendingIntent = PendingIntent.getActivity(
            this,
            notificationId,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val notification = NotificationCompat.Builder(this, S3NotificationCenter.CHANNEL_ID)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(title)
            .setContentText(body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .build()
        // Below Android 13 no runtime permission exists. From 13 on, a missing POST_NOTIFICATIONS
        // grant means the message is dropped without any notification.
        val canNotify =
            Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
        if (canNotify) {
            NotificationManagerCompat.from(this).notify(notificationId, notification)
        }
    }
}
