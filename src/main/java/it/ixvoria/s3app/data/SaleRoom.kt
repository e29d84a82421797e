/*
 * Models a room read from a JSON object, with the room code normalized to upper case.
 */
package it.ixvoria.s3app.data

import java.util.Locale
import org.json.JSONObject

data class SaleRoom(
    val catId: Int,
    val codSala: String,
    val catTpo: String
) {
    companion object {
        /**
         * Locale.ROOT makes the upper-casing independent of the device language, so room codes
         * compare consistently.
         */
        fun fromJson(json: JSONObject): SaleRoom {
            return SaleRoom(
                catId = json.lossyInt("catId"),
                codSala = json.lossyString("codSala").uppercase(Locale.ROOT),
                catTpo = json.lossyString("catTpo")
            )
        }
    }
}
