/*
 * Function object that returns a request record's creatorCode, usable anywhere a
 * RequestRecord-to-String function is expected.
 */
package it.ixvoria.s3app.ui

import it.ixvoria.s3app.data.RequestRecord

object RequestCreatorCodeSelector : (RequestRecord) -> String {
    override fun invoke(
        it: RequestRecord,
    ): String = it.creatorCode
}
