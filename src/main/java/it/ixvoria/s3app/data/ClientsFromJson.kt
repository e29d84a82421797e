/*
 * Delegates each invocation to ClientRecord's companion fromJson, giving a
 * JSONObject-to-ClientRecord function value.
 */
package it.ixvoria.s3app.data

import org.json.JSONObject

private class ClientsFromJson(private val companion: ClientRecord.Companion) : (JSONObject) -> ClientRecord {
    override fun invoke(json: JSONObject): ClientRecord {
        return companion.fromJson(json)
    }
}
