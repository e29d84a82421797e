/*
 * Function object mapping a client record to its id string.
 */
package it.ixvoria.s3app.ui

import it.ixvoria.s3app.data.ClientRecord

internal object ClientsScreenRecordId : (ClientRecord) -> String {
    override fun invoke(record: ClientRecord): String = record.id
}
