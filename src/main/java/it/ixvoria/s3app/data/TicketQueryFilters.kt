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
