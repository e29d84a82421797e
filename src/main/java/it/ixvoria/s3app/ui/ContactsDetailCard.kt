/*
 * Wraps the address and contact section of one client in a DetailCard, and passes the Context
 * through so that the contact rows can start actions.
 */
package it.ixvoria.s3app.ui

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import it.ixvoria.s3app.data.ClientDetail

internal class ContactsDetailCard(
    private val current: ClientDetail,
    private val context: Context
) {

    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        DetailCard {
            ContactsDetailContent(current, context).invoke()
        }
    }
}
