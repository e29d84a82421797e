/*
 * Checks push handling under Robolectric: a data message is built from key-value pairs and passed
 * straight to the messaging service's onMessageReceived, then the notification it posted is read
 * back from the shadow NotificationManager. The tap test sends that notification's content intent
 * and replays the recorded activity intent into the running MainActivity. The other tests check
 * that registration reaches the portal's device store and that the notification permission is
 * asked for once after login.
 */
package it.ixvoria.s3app.ui

import android.Manifest
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.os.Bundle
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.assertCountEquals
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import com.google.firebase.messaging.RemoteMessage
import it.ixvoria.s3app.JobTestRule
import it.ixvoria.s3app.MainActivity
import it.ixvoria.s3app.notifications.S3FirebaseMessagingService
import it.ixvoria.s3app.stubs.s
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Push notifications (issue 16): a push delivered to the messaging service as the host would, its tap, registration, permission. */
@RunWith(RobolectricTestRunner::class)
class PushJobsTest {
    @get:Rule
    val app = JobTestRule(MainActivity::class.java)

    /**
     * The application context used for permission grants, the notification manager lookup and the
     * started-activity record.
     */
    private val context = ApplicationProvider.getApplicationContext<Application>()

    /** Delivers a data push to the messaging service and returns the notification it posted. */
    private fun push(vararg data: Pair<String, String>): Notification {
        // Granted before delivery, since posting needs POST_NOTIFICATIONS on recent API levels.
        shadowOf(context).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // create() runs the service's onCreate, as the system does before delivering a message.
        val service = Robolectric.buildService(S3FirebaseMessagingService::class.java).create().get()
        // Each pair goes in as a string extra of the Bundle the RemoteMessage wraps, which the
        // service reads as the message's data.
        service.onMessageReceived(RemoteMessage(Bundle().apply { data.forEach { (key, value) -> putString(key, value) } }))
        // last() takes the newest posted notification, the one this message produced.
        return shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications.last()
    }

    @Test
    fun j62_receivePush() {
        val notification = push("title" to "Nuovo ticket", "body" to "Ti è stato assegnato un ticket.")
        assertEquals("s3_updates", notification.channelId)
        assertEquals("Nuovo ticket", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Ti è stato assegnato un ticket.", notification.extras.getString(Notification.EXTRA_TEXT))
    }

    @Test
    fun j63_tapLandsOnRoute() {
        app.login()
        val notification = push("title" to "Ticket", "route" to "tickets", "ticketId" to "5001")
        // Sending the PendingIntent makes Robolectric record the activity start, which
        // nextStartedActivity returns, without launching anything.
        notification.contentIntent.send()
        val tap = shadowOf(context).nextStartedActivity
        assertEquals(MainActivity::class.java.name, tap.component?.className)
        // MainActivity is singleTop and on top: the tap reaches it through onNewIntent. The launch
        // intent is put back after, as ActivityScenario finds its activity by that intent.
        app.compose.activityRule.scenario.onActivity {
            val launch = it.intent
            InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(it, tap)
            it.intent = launch
        }
        // The tap selects the Ticket tab, then the screen opens the ticket named by the push's
        // ticketId.
        app.compose.onNode(hasText("Ticket") and isSelectable()).assertIsSelected()
        app.waitForText("Ticket #5001")
    }

    @Test
    fun j64_registerDeviceAfterLogin() {
        app.login()
        // Firebase's push service can't be reached: no token, no error, nothing registered.
        app.compose.onAllNodesWithText("Errore").assertCountEquals(0)
        assertNull(app.viewModel.updateStatusMessage)
        assertEquals(0, app.portal.store.devices.size)
        // With a token, the repository's call that registration makes puts the device on the portal.
        runBlocking { app.viewModel.repository.registerNotificationDevice("android", "token-1", app.viewModel.currentAppVersion) }
        val device = app.portal.store.devices.single()
        // device::s reads each field as a string; the version comes from the view model's
        // currentAppVersion.
        assertEquals(listOf("mario.rossi", "android", "token-1", "2.3.9"), listOf("username", "provider", "token", "appVersion").map(device::s))
    }

    @Test
    fun j65_permissionRequestedOnce() {
        app.login()
        // The shadow keeps the last permission request the activity made; after recreate, the new
        // activity's shadow holds none.
        val request = shadowOf(app.compose.activity).lastRequestedPermission
        assertArrayEquals(arrayOf(Manifest.permission.POST_NOTIFICATIONS), request.requestedPermissions)
        assertEquals(4301, request.requestCode)
        // A recreated activity (rotation) shows the main screen again without asking again.
        app.compose.activityRule.scenario.recreate()
        app.waitForText("Azioni rapide")
        assertNull(shadowOf(app.compose.activity).lastRequestedPermission)
    }
}
