/*
 * Loads closed tickets for the filters and year, passing true as toQueryMap's second argument, and
 * forces every parsed ticket to closed.
 */
package it.ixvoria.s3app.data

internal suspend fun S3Repository.loadClosedTickets(
    filters: TicketQueryFilters,
    requestYear: Int
): List<Ticket> {
    val response = apiClient.get(
        "/api/tickets/closed",
        filters.toQueryMap(requestYear, true)
    )
    // Tickets from this endpoint are flagged as closed
    return response.optJSONArray("items").mapObjects(Ticket::fromJson).map {
        // isClosed becomes true whatever the JSON said; all other fields keep their parsed values.
        it.copy(
            isClosed = true
        )
    }
}
