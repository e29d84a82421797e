/*
 * Fetches the ticket metrics for the given filters and year and parses the reply's summary object.
 */
package it.ixvoria.s3app.data

suspend fun S3Repository.fetchTicketSummary(
    filters: TicketQueryFilters,
    year: Int
): TicketSummary {
    val response = apiClient.get(
        "/api/metrics/summary",
        filters.toQueryMap(year)
    )
    // getJSONObject throws a JSONException if "summary" is missing or not an object.
    return TicketSummary.fromJson(
        response.getJSONObject("summary")
    )
}
