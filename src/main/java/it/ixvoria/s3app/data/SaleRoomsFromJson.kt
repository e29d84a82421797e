/*
 * Exposes SaleRoom's companion fromJson as a JSONObject-to-SaleRoom function with no extra
 * handling.
 */
package it.ixvoria.s3app.data

import org.json.JSONObject

private class SaleRoomsFromJson(private val companion: SaleRoom.Companion) : (JSONObject) -> SaleRoom {
    override fun invoke(json: JSONObject): SaleRoom {
        return companion.fromJson(json)
    }
}
