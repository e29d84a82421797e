/*
 * Groups the five lists of ticket filter choices, each parsed from a same-named array in one JSON
 * object.
 */
package it.ixvoria.s3app.data

import org.json.JSONObject

data class TicketFilterOptions(
    val statuses: List<TicketFilterOption> = emptyList(),
    val priorities: List<TicketFilterOption> = emptyList(),
    val areas: List<TicketFilterOption> = emptyList(),
    val clients: List<TicketFilterOption> = emptyList(),
    val assignees: List<TicketFilterOption> = emptyList(),
) {
    companion object {
        /**
         * optJSONArray returns null when a key is missing or not an array, so
         * toTicketFilterOptions may receive null.
         */
        fun fromJson(json: JSONObject) = TicketFilterOptions(
            statuses = json.optJSONArray("statuses").toTicketFilterOptions(),
            priorities = json.optJSONArray("priorities").toTicketFilterOptions(),
            areas = json.optJSONArray("areas").toTicketFilterOptions(),
            clients = json.optJSONArray("clients").toTicketFilterOptions(),
            assignees = json.optJSONArray("assignees").toTicketFilterOptions(),
        )
    }

    /**
     * True only when all five lists are empty.
     */
    val isEmpty: Boolean
        get() = statuses.isEmpty() && priorities.isEmpty() && areas.isEmpty() && clients.isEmpty() && assignees.isEmpty()
}
