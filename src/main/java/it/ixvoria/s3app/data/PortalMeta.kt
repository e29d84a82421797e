/*
 * Bundles the portal's lookup lists, parsed from one JSON object by fromJson. Each object list is
 * handed to the matching type's own fromJson, and the statuses are read as plain strings.
 */
package it.ixvoria.s3app.data

import org.json.JSONObject

data class PortalMeta(
  val users: List<PortalUser>,
  val requestTypes: List<PortalRequestType>,
  val groups: List<PortalGroup>,
  val commerciali: List<PortalUser>,
  val requestStatuses: List<String> = listOf("1-NEW")
) {
  companion object {
    fun fromJson(json: JSONObject): PortalMeta {
      // Entries are trimmed and blank ones dropped; a missing array, or one left empty after
      // filtering, falls back to the single "1-NEW", matching the constructor default.
      val requestStatuses = json.optJSONArray("requestStatuses")
        ?.let { array -> (0 until array.length()).map { array.optString(it).trim() }.filter { it.isNotEmpty() } }
        .orEmpty()
        .ifEmpty { listOf("1-NEW") }
      return PortalMeta(
        users = json.optJSONArray("users").mapObjects(PortalUser::fromJson),
        requestTypes = json.optJSONArray("requestTypes").mapObjects(PortalRequestType::fromJson),
        groups = json.optJSONArray("groups").mapObjects(PortalGroup::fromJson),
        commerciali = json.optJSONArray("commerciali").mapObjects(PortalUser::fromJson),
        requestStatuses = requestStatuses
      )
    }
  }
}
