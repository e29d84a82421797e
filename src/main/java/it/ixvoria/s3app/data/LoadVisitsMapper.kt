/*
 * Wraps VisitRecord.fromJson as a function value that maps one JSONObject to a VisitRecord.
 */
package it.ixvoria.s3app.data

import org.json.JSONObject

internal class LoadVisitsMapper : (JSONObject) -> VisitRecord {
    override operator fun invoke(item: JSONObject): VisitRecord = VisitRecord.fromJson(item)
}
