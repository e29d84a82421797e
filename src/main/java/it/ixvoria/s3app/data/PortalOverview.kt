/*
 * Maps the portal's dashboard JSON into counters, broadcast communications, a site check and
 * address book entries. fromJson reads each part on its own and fills the two small holder classes
 * inline from nested objects.
 */
package it.ixvoria.s3app.data

import org.json.JSONObject

/**
 * Every field has a default, so an absent section leaves zero counts or empty lists.
 */
data class PortalOverview(
    val clientsCount: Int = 0,
    val offersCount: Int = 0,
    val myRequestsCount: Int = 0,
    val recentVisitsCount: Int = 0,
    val broadcastCommunications: List<BroadcastCommunication> = emptyList(),
    val ticketOverview: TicketOverview = TicketOverview(),
    val check: SiteCheckOverview = SiteCheckOverview(),
    val rubrica: RubricaOverview = RubricaOverview(),
) {
    companion object {
        /**
         * optJSONArray and optJSONObject return null for a missing or wrong-typed key, so a
         * missing check object gives 0 of 0 sites. Rubrica entries are kept as raw JSONObjects
         * through the identity mapper.
         */
        fun fromJson(json: JSONObject): PortalOverview = PortalOverview(
            clientsCount = json.lossyInt("clientsCount"),
            offersCount = json.lossyInt("offersCount"),
            myRequestsCount = json.lossyInt("myRequestsCount"),
            recentVisitsCount = json.lossyInt("recentVisitsCount"),
            broadcastCommunications = json.optJSONArray("broadcastCommunications")
                .mapObjects(BroadcastCommunication::fromJson),
            check = SiteCheckOverview(
                reachableSites = json.optJSONObject("check")?.lossyInt("reachableSites") ?: 0,
                totalSites = json.optJSONObject("check")?.lossyInt("totalSites") ?: 0,
            ),
            rubrica = RubricaOverview(json.optJSONObject("rubrica")?.optJSONArray("entries").mapObjects { it }),
        )
    }
}

/** The portal's check of the company's sites: how many answer, out of how many. */
data class SiteCheckOverview(val reachableSites: Int = 0, val totalSites: Int = 0)

/** The portal's address book of contacts. */
data class RubricaOverview(val entries: List<JSONObject> = emptyList())
