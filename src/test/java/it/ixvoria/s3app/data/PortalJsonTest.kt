/*
 * Each test builds one JSONObject inline and asserts the parsed fields, with no network or portal
 * involved.
 */
package it.ixvoria.s3app.data

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The portal's JSON read through the app's parsers: numbers as text, fallbacks, lossy values. */
@RunWith(RobolectricTestRunner::class)
class PortalJsonTest {
    @Test
    fun ticketReadsPortalRowWithFallbacks() {
        val ticket = Ticket.fromJson(
            JSONObject("""{"CAT__ID":1042,"OGGETTO":"Stampante","CLIENTE":"ACME","BLOCCOCLI":"X","PRTY":2,"RISORSAASSEGNATA_DESC":" - ","DAT__INS":"2026-03-02","NUM_ATC":"3"}""")
        )
        assertEquals("1042", ticket.id)
        assertEquals("ACME", ticket.client)
        assertTrue(ticket.isClientBlocked)
        assertEquals("Bloccato", ticket.clientStatusLabel)
        assertEquals("2", ticket.priority)
        // The raw assignee " - " is treated as empty, so the parser's fallback label is expected.
        assertEquals("Non ancora assegnato", ticket.assignee)
        assertEquals("2026-03-02", ticket.requestDate)
        assertEquals(3, ticket.attachmentsCount)
    }

    @Test
    fun workWeekHoursAcceptDecimalCommaAndNull() {
        // lun is the text "7,5", which uses a decimal comma and is read as 7.5. hasCustomHours is
        // the string "1" and is read as true.
        val hours = RapportiniWorkWeekHours.fromJson(JSONObject("""{"hasCustomHours":"1","lun":"7,5","mar":null,"ven":4}"""))
        assertTrue(hours.hasCustomHours)
        assertEquals(7.5, hours.lun, 0.0)
        // mar is JSON null and is expected to read as 8.0, so a null becomes a default rather than
        // zero. ven is a plain JSON number.
        assertEquals(8.0, hours.mar, 0.0)
        assertEquals(4.0, hours.ven, 0.0)
    }
}
