/*
 * Looks up an id in a JSON object and pairs it with its string value; missing or non-string values
 * give null.
 */
package it.ixvoria.s3app.ui

import org.json.JSONObject

private class DraftPairLookup(
    private val canonical: JSONObject
) : (String) -> Pair<String, String>? {
    override fun invoke(id: String): Pair<String, String>? =
        (canonical.opt(id) as? String)?.let { id to it }
}
