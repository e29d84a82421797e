package it.ixvoria.s3app.ui

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import it.ixvoria.s3app.stubs.PortalStub
import it.ixvoria.s3app.stubs.s
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** One assistant turn through the view model's own session, signed in to the portal stand-in. */
@RunWith(RobolectricTestRunner::class)
class AssistantSessionTest {
    private val portal = PortalStub.start().useInApp()

    @After
    fun stopPortal() = portal.stop()

    private fun signedInAssistant(): NativeAssistantSession {
        val viewModel = S3ViewModel(ApplicationProvider.getApplicationContext())
        runBlocking { viewModel.login("mario.rossi", "password") }
        assertNull(viewModel.loginError)
        assertEquals("mario.rossi", viewModel.user?.username)
        assertTrue(viewModel.clients.isNotEmpty())
        runBlocking { viewModel.assistant.connect() }
        assertTrue(viewModel.assistant.enabled)
        return viewModel.assistant
    }

    /** Sends the question and runs the main looper (viewModelScope) until the turn is recorded. */
    private fun ask(assistant: NativeAssistantSession, question: String): String {
        assistant.input = question
        assistant.send()
        val deadline = System.currentTimeMillis() + 10_000
        while ((assistant.busy || portal.store.telemetry.isEmpty()) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertFalse(assistant.busy)
        assertEquals(question, assistant.messages.first { it.user }.text)
        return assistant.messages.last().text
    }

    @Test
    fun j59_assistantTurnOpensClientsScreen() {
        val assistant = signedInAssistant()
        assertEquals("Ecco la schermata richiesta.", ask(assistant, "apri clienti"))
        assertEquals(AssistantRoute("clients"), assistant.navigation)
        assertEquals("ok", portal.store.telemetry.single().s("outcome"))
    }

    @Test
    fun apiCallOutsideCapabilitiesIsRefused() {
        portal.store.assistant.put("capabilities", JSONArray())
        val assistant = signedInAssistant()
        assertEquals(
            "Non ci sono riuscito: Operazione non disponibile per questa sessione.",
            ask(assistant, "cerca cliente ACME")
        )
        assertEquals(0, portal.store.telemetry.single().getInt("apiCallsCount"))
    }
}
