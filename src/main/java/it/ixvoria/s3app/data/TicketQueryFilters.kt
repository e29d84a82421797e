package it.ixvoria.s3app.data

/**
 * Every field defaults to an empty string, false or null, so a default instance sets no value.
 */
data class TicketQueryFilters(
    val status: String = "",
    val priority: String = "",
    val area: String = "",
    val cliente: String = "",
    val risorsa: String = "",
    val includeUnassignedRisorsa: Boolean = false,
    val year: Int? = null,
)

/**
 * The query of the ticket endpoints; blank values and year 0 (all years) are left out. The lists
 * pass includeStatus: the summary counts open and closed tickets, so the status filter stays out
 * of it.
 */
fun TicketQueryFilters.toQueryMap(year: Int, includeStatus: Boolean = false): Map<String, String> =
    listOf(
        "status" to if (includeStatus) status else "",
        "priority" to priority,
        "area" to area,
        "cliente" to cliente,
        "risorsa" to risorsa,
        "includeUnassignedRisorsa" to if (includeUnassignedRisorsa) "1" else "",
        "year" to if (year > 0) year.toString() else "",
    ).filter { it.second.isNotBlank() }.toMap()
