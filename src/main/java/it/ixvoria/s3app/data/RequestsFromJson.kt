/*
 * Wraps RequestRecord's companion so callers can use its fromJson as a (JSONObject) ->
 * RequestRecord function.
 */
package it.ixvoria.s3app.data

import org.json.JSONObject

private class RequestsFromJson(private val companion: RequestRecord.Companion) : (JSONObject) -> RequestRecord {
    override fun invoke(json: JSONObject): RequestRecord {
        return companion.fromJson(json)
    }
}
