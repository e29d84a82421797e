/*
 * Checks ClientsScreen by itself, outside MainActivity: a plain ComponentActivity hosts it with
 * three fixed ClientRecord rows and one salesperson. Each test types a search or picks filter
 * options, then compares which of the three company names are still shown. The init block
 * registers ComponentActivity with Robolectric's package manager so the compose rule can launch
 * it. The screen's callbacks do nothing, so only the filtering and the counts on screen are under
 * test.
 */
package it.ixvoria.s3app.ui

import android.app.Application
import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import it.ixvoria.s3app.data.ClientRecord
import it.ixvoria.s3app.data.PortalUser
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The rules of the clients list (ClientsScreen): search, filters, offer counts, reset. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2400dp")
class ClientsRulesTest {
    init {
        val app = ApplicationProvider.getApplicationContext<Application>()
        shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
    }

    @get:Rule
    val compose = createAndroidComposeRule<ComponentActivity>()

    /**
     * The rows cover the edge cases: one province written in two cases plus a dash, two countries,
     * a blocked client with no offers, and one client whose active offers count is larger than its
     * number of offers.
     */
    private val clients = listOf(
        ClientRecord("A", "C1", "Alfa Srl", "MI", "Milano", "Via Roma 1", "IT", "GV", "active", "Attivo", 3, 2, activeOffersCount = 1),
        ClientRecord("B", "C2", "Beta Spa", "mi", "Monza", "Via Po 2", "IT", "MR", "blocked", "Bloccato", 0, 0),
        ClientRecord("C", "C3", "Gamma GmbH", "-", "Berlin", "Hauptstr. 3", "DE", "GV", "active", "Attivo", 2, 1, activeOffersCount = 5),
    )

    @Before
    fun showList() {
        compose.setContent {
            ClientsScreen(clients, listOf(PortalUser("GV", "Giulia Verdi")), onOpenDetail = { _, _ -> }, onAdd = {}, onRefresh = {})
        }
    }

    /**
     * Counts nodes whose text equals name exactly, so the province test can tell MI from mi; zero
     * means the text is absent.
     */
    private fun shown(name: String) = compose.onAllNodesWithText(name).fetchSemanticsNodes().size

    /**
     * Lists which of the three names are on screen in a fixed order, so the expected names must be
     * given in that order; an empty call asserts that no row is shown.
     */
    private fun assertShown(vararg names: String) {
        compose.waitForIdle()
        assertEquals(names.toList(), listOf("Alfa Srl", "Beta Spa", "Gamma GmbH").filter { shown(it) > 0 })
    }

    /**
     * onNodeWithText fails when several nodes match, so an option's text must appear only once
     * while the selector is open.
     */
    private fun choose(selector: String, option: String) {
        compose.onNode(hasText(selector) and hasClickAction()).performClick()
        compose.onNodeWithText(option).performClick()
    }

    @Test
    fun searchSpansTheJoinedFieldsIgnoringCaseAfterTheDebounce() {
        // Right after typing, nothing is filtered yet, because the debounce has not elapsed on the
        // test clock.
        compose.onNodeWithText("Cerca cliente").performTextInput("MILANO mi")
        assertShown("Alfa Srl", "Beta Spa", "Gamma GmbH")
        // Advancing the main clock past the debounce applies the search: only the first row has
        // both words among its fields, while the second has the province but not the city.
        compose.mainClock.advanceTimeBy(600)
        assertShown("Alfa Srl")
    }

    @Test
    fun provinceOptionsCollapseCaseVariantsAndTheFilterIgnoresCase() {
        compose.onNode(hasText("Provincia") and hasClickAction()).performClick()
        // The dropdown offers MI once for both case variants and leaves out the dash.
        assertEquals(1, shown("MI"))
        assertEquals(0, shown("mi") + shown("-"))
        compose.onNodeWithText("MI").performClick()
        // Choosing MI keeps both rows whose province is MI in either case.
        assertShown("Alfa Srl", "Beta Spa")
    }

    @Test
    fun offersFiltersCountOnlyTheOffersOfTheChosenStatus() {
        choose("Offerte", "Con offerte")
        choose("Stato offerta", "Non attive")
        // Gamma: 2 offers, 5 active, so none inactive rather than -3.
        assertShown("Alfa Srl")
        // With Attive, "Piu di una offerta" keeps only the row whose active count is above one.
        choose("Offerte", "Piu di una offerta")
        choose("Stato offerta", "Attive")
        assertShown("Gamma GmbH")
        // Beta is the only row with no offers.
        choose("Offerte", "Senza offerte")
        // "Senza offerte" drops the offer status: only the client with no offers at all.
        assertShown("Beta Spa")
    }

    @Test
    fun statusAndSalespersonFiltersCombineAndResetClearsThem() {
        // The salesperson filter keeps the two rows with that salesperson, and the country filter
        // then narrows them to one.
        choose("Commerciale", "Giulia Verdi")
        assertShown("Alfa Srl", "Gamma GmbH")
        choose("Paese", "DE")
        assertShown("Gamma GmbH")
        // The badge counts the active filters: here salesperson and country.
        compose.onNodeWithText("Filtri 2").assertExists()
        // Adding the blocked status leaves no row, and the reset that follows brings all three
        // back.
        choose("Stato", "Bloccato")
        assertShown()
        compose.onNodeWithText("Reset filtri").performClick()
        assertShown("Alfa Srl", "Beta Spa", "Gamma GmbH")
    }
}
