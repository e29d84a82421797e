/*
 * Maps each request to its id, returned as Any?.
 */
package it.ixvoria.s3app.ui

import it.ixvoria.s3app.data.RequestRecord

class RequestIdSelector : (RequestRecord) -> Any? {
    override fun invoke(request: RequestRecord): Any? {
        return request.id
    }
}
