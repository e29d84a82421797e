/*
 * Names the keys the Home summary tiles pass on; each is a fixed string compared by value.
 */
package it.ixvoria.s3app.ui

/**
 * The keys the Home summary hands to onOpenSummary: the targets mainScreenNotificationTargetHandler
 * opens. The sites and address-book tiles have no list in this app, so their keys open nothing.
 */
internal object SummaryKeys {
    /**
     * ALL, TICKETS and PLANNED_INTERVENTIONS share one value, so a handler cannot tell them apart
     * and all three lead to the same target.
     */
    const val ALL = "tickets-open"
    const val TICKETS = "tickets-open"
    const val PLANNED_INTERVENTIONS = "tickets-open"
    const val SITE_SNAPSHOT = "site-snapshot"
    const val RUBRICA = "rubrica"
}
