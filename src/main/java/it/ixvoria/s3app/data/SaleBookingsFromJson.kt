/*
 * Forwards each JSONObject to the SaleBooking companion's fromJson, so the parser can serve as a
 * function value.
 */
package it.ixvoria.s3app.data

import org.json.JSONObject

private class SaleBookingsFromJson(private val companion: SaleBooking.Companion) : (JSONObject) -> SaleBooking {
    override fun invoke(json: JSONObject): SaleBooking {
        return companion.fromJson(json)
    }
}
