/*
 * Exposes the TwprojectStartProject companion's fromJson as a function value, so each JSONObject
 * is parsed by the companion alone.
 */
package it.ixvoria.s3app.data

import org.json.JSONObject

private class TwprojectStartProjectsFromJson(private val companion: TwprojectStartProject.Companion) : (JSONObject) -> TwprojectStartProject {
    override fun invoke(json: JSONObject): TwprojectStartProject {
        return companion.fromJson(json)
    }
}
