/*
 * Exercises the home screen and the account sheet inside MainActivity, in a wide window. Tests log
 * in through JobTestRule, click texts, and check the result in one of three places: on screen, in
 * app.viewModel's stored values, or in the Intents Robolectric records. The update tests first
 * change the update manifest held in app.portal.store so the app's check finds a newer or a
 * not-newer version. They then follow it to the download and hand-off to the package installer, or
 * to the permission prompt when installs from this app are off.
 */
package it.ixvoria.s3app.ui

import android.content.Intent
import android.provider.Settings
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import it.ixvoria.s3app.JobTestRule
import it.ixvoria.s3app.MainActivity
import it.ixvoria.s3app.data.JpaCredentials
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Home and account (issue 7): J08–J18 from MainActivity against the stand-ins, then the rules they rest on. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w900dp-h2000dp")
class HomeJobsTest {
    @get:Rule
    val app = JobTestRule(MainActivity::class.java)

    /**
     * Waits for the text before acting, so steps can follow asynchronous loads; onNode fails when
     * several nodes match, so this suits texts that appear once, and substring lets callers name a
     * long label by part of it.
     */
    private fun click(text: String, substring: Boolean = false) {
        app.waitForText(text, substring)
        app.compose.onNode(hasText(text, substring)).performClick()
        app.compose.waitForIdle()
    }

    /**
     * The JPA credentials section shows that the account sheet is open.
     */
    private fun openAccount() {
        app.login()
        click("Account")
        app.waitForText("Credenziali JPA")
    }

    private fun field(label: String) = app.compose.onNodeWithText(label)

    @Test
    fun j08_openAccountSeeUserDetails() {
        openAccount()
        // The base URL is read from the view model, so the check follows whatever the rule
        // configured.
        listOf("mario.rossi", "Mario Rossi", app.viewModel.baseUrl, "2.3.9").forEach { app.waitForText(it) }
        app.compose.onNodeWithContentDescription("Chiudi").performClick()
        app.waitUntil { app.compose.onAllNodes(hasText("Credenziali JPA")).fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun j09_saveJpaCredentials() {
        openAccount()
        field("Username JPA").performTextInput("mrossi.jpa")
        field("Password JPA").performTextInput("sbagliata")
        // The sheet has two Salva buttons: index 0 saves the JPA credentials and index 1, used in
        // j10, the Twproject key.
        app.compose.onAllNodes(hasText("Salva"))[0].performClick()
        app.waitForText("Credenziali JPA non valide.")
        // Replacing the wrong password with the right one passes verification, and the pair is
        // then read back from the view model.
        field("Password JPA").performTextReplacement("jpa123")
        app.compose.onAllNodes(hasText("Salva"))[0].performClick()
        app.waitForText("Credenziali JPA verificate (ROSSI MARIO).")
        assertEquals(JpaCredentials("mrossi.jpa", "jpa123"), app.viewModel.loadJpaCredentials())
    }

    @Test
    fun j10_saveTwprojectKeyWithHelp() {
        openAccount()
        click("Aiuto")
        app.waitForText("chiave API personale", substring = true)
        click("Ho capito")
        field("Chiave personale Twproject").performTextInput("tw-key-mario")
        app.compose.onAllNodes(hasText("Salva"))[1].performClick()
        app.waitForText("Chiave Twproject verificata", substring = true)
        assertTrue(app.viewModel.hasTwprojectPersonalApiKey())
        assertEquals("tw-key-mario", app.viewModel.loadTwprojectPersonalApiKey())
    }

    @Test
    fun j11_checkForUpdate() {
        openAccount()
        // Raising versionCode in the store's update manifest above the installed version makes the
        // check offer an update.
        app.portal.store.update!!.put("versionCode", 240)
        click("Controlla aggiornamenti")
        app.waitForText("Aggiornamento 2.4.0 disponibile.")
        app.waitForText("Installa 2.4.0")
    }

    @Test
    fun j12_downloadUpdateAndHandItToTheInstaller() {
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        // Allowing package installs for this app lets the install button go on to the installer,
        // not the settings screen as in the last test.
        shadowOf(context.packageManager).setCanRequestPackageInstalls(true)
        openAccount()
        app.portal.store.update!!.put("versionCode", 240)
        click("Controlla aggiornamenti")
        click("Installa 2.4.0")
        lateinit var intent: Intent
        // The start's notification-permission request may come first.
        app.waitUntil { shadowOf(context).nextStartedActivity?.also { intent = it }?.action == Intent.ACTION_VIEW }
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("application/vnd.android.package-archive", intent.type)
        // The APK is handed over as a FileProvider content URI, and the read-grant flag lets the
        // installer open it.
        assertEquals("content://it.ixvoria.s3app.fileprovider/downloads/updates/s3app-2.4.0.apk", intent.data.toString())
        assertTrue(intent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        // A non-empty file in the cache's updates folder shows the download finished.
        assertTrue(File(context.cacheDir, "updates/s3app-2.4.0.apk").length() > 0)
    }

    @Test
    fun j13_homeDashboardShowsLiveFigures() {
        app.login()
        val store = app.portal.store
        app.waitForText("Mario Rossi", substring = true)
        // Expected figures are computed from the view model and the store rather than written out,
        // so they follow the seeded data.
        tile("Tickets aperti", app.viewModel.ticketSummary.openCount.toString())
        tile("Siti raggiungibili", store.sites.count { it.optBoolean("reachable") }.toString())
        tile("Referenti rubrica", store.rubrica.size.toString())
        app.waitForText("Anna Neri", substring = true)
    }

    /**
     * A node matches only if its merged semantics hold both the label and the value, so each
     * figure is tied to its own tile.
     */
    private fun tile(label: String, value: String) =
        app.waitUntil { app.compose.onAllNodes(hasText(label) and hasText(value)).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun j14_jumpFromSummaryToItsList() {
        app.login()
        click("Tickets aperti")
        // The summary tile switches the navigation, leaving the selectable Ticket item selected.
        app.compose.onNode(hasText("Ticket") and isSelectable()).assertIsSelected()
    }

    @Test
    fun j15_readCompanyCommunications() {
        app.login()
        // The message text opens a dialog titled Comunicazione, and closing it removes that title.
        click("Manutenzione del portale sabato mattina.")
        app.waitForText("Comunicazione")
        click("Chiudi")
        app.waitUntil { app.compose.onAllNodes(hasText("Comunicazione")).fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun j16_sendBroadcastWithinTheLengthLimit() {
        app.login()
        click("Email")
        // Five copies of the sentence run past the 200-character limit.
        val text = "Riunione generale venerdì alle 10 in sala grande. ".repeat(5)
        app.compose.onNode(hasText("0 / 200")).assertExists()
        // Picks the message title option that the sent broadcast later carries as its title.
        app.compose.onNodeWithText("Messaggio Commerciale").performClick()
        // The first editable node is the message field.
        app.compose.onAllNodes(androidx.compose.ui.test.hasSetTextAction())[0].performTextInput(text)
        // After the long input the counter reads 200 / 200, so the field keeps only the first 200
        // characters.
        app.waitForText("200 / 200")
        click("Invia")
        app.waitForText("Notifica inviata.")
        click("Ho capito")
        val sent = app.portal.store.broadcasts.last()
        assertEquals("Messaggio Commerciale", sent.optString("title"))
        // The stored message is those 200 characters, trimmed.
        assertEquals(text.take(200).trim(), sent.optString("message"))
        // Waits until the home overview reloads and lists the sent message.
        app.waitUntil { app.viewModel.portalOverview.broadcastCommunications.any { it.message == sent.optString("message") } }
    }

    @Test
    fun j17_openMeetingRoomBookings() {
        app.login()
        click("Sala riunioni")
        app.waitForText("Prenotazioni sale")
    }

    @Test
    fun j17_openMeetingRoomBookingsWithoutBroadcastPermission() {
        // The same path, logged in as a different user.
        app.login("luca.bianchi")
        click("Sala riunioni")
        app.waitForText("Prenotazioni sale")
    }

    @Test
    fun j18_openHolidaysLeaveForm() {
        app.login()
        click("Ferie e permessi")
        app.waitForText("Tipo richiesta")
    }

    @Test
    fun updateRules_startOffersNewerNotNewerIsUpToDateAndInstallsOffAskForPermission() {
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        // The seeded manifest names the installed version; a newer one is offered at the start.
        app.portal.store.update!!.put("versionCode", 240)
        // At the start a newer version is offered, and "Più tardi" dismisses the offer.
        openAccount()
        app.waitForText("Aggiornamento 2.4.0")
        click("Più tardi")
        // A versionCode that is not newer makes the manual check report the app as up to date.
        app.portal.store.update!!.put("versionCode", 239)
        click("Controlla aggiornamenti")
        app.waitForText("L'app è aggiornata.")
        // Back to a newer version, but this time installs from this app were never allowed, so the
        // app shows a hint instead of the installer.
        app.portal.store.update!!.put("versionCode", 240)
        click("Controlla aggiornamenti")
        click("Installa 2.4.0")
        app.waitForText("Abilita l'installazione da questa app, poi ripeti l'aggiornamento.")
        // The app opens the system settings screen for installs from unknown sources.
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(context).nextStartedActivity.action)
    }
}
