/*
 * Pairs a group code with its description, read from the grpCod and grpDes JSON keys.
 */
package it.ixvoria.s3app.data

import org.json.JSONObject

data class PortalGroup(
  val code: String,
  val description: String
) {
  companion object {
    fun fromJson(json: JSONObject): PortalGroup =
      PortalGroup(
        code = json.lossyString("grpCod"),
        description = json.lossyString("grpDes", "-")
      )
  }
}
