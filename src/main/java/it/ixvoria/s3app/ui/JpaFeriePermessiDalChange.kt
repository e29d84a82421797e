/*
 * Stores a new start date, then keeps the range ordered by adjusting the end date.
 */
package it.ixvoria.s3app.ui

import androidx.compose.runtime.MutableState

internal class JpaFeriePermessiDalChange(
    private val dal: MutableState<String>,
    private val al: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        setJpaFeriePermessiDal(dal, value)
        val dalDate = JpaInputConstraints.date(value)
        val alDate = JpaInputConstraints.date(getJpaFeriePermessiAl(al))
        // If the start parses and the end is blank, unparseable or earlier, al copies the start
        // string. A start on the 10th with an end on the 8th sets the end to the 10th.
        if (dalDate != null && (alDate == null || alDate.isBefore(dalDate))) {
            setJpaFeriePermessiAl(al, value)
        }
    }
}
