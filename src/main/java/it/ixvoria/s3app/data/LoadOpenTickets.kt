/*
 * Loads open tickets for the filters and year. A reply without an items array gives an empty list
 * through mapObjects.
 */
package it.ixvoria.s3app.data

suspend fun S3Repository.loadOpenTickets(
    filters: TicketQueryFilters,
    year: Int
): List<Ticket> {
    // optJSONArray gives null, instead of throwing, when "items" is absent or not an array.
    val response = apiClient.get(
        "/api/tickets/open",
        filters.toQueryMap(year, true))
    val items = response.optJSONArray("items")
    return items.mapObjects(Ticket::fromJson)
}
