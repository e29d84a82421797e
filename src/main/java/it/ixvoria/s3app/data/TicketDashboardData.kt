/*
 * Bundles the ticket summary, the ticket list and an overview that falls back to a default
 * instance.
 */
package it.ixvoria.s3app.data

data class TicketDashboardData(
    val summary: TicketSummary,
    val tickets: List<Ticket>,
    val overview: TicketOverview = TicketOverview(),
) {
    /**
     * Returns the same list as tickets.
     */
    val rows: List<Ticket>
        get() = tickets
}
