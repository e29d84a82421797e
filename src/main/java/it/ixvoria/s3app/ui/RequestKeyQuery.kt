/*
 * Turns an id into a two-element JSON array: the id, then whatever the query object holds under
 * that key.
 */
package it.ixvoria.s3app.ui

import org.json.JSONArray
import org.json.JSONObject

private class RequestKeyQuery(
    private val query: JSONObject
) : (String) -> JSONArray {
    override fun invoke(id: String): JSONArray =
        JSONArray().put(id).put(query.opt(id))
}
