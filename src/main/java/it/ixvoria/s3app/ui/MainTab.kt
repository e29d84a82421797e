/*
 * Lists five tabs, each pairing a display label with an ImageVector icon; declaration order fixes
 * each tab's ordinal.
 */
package it.ixvoria.s3app.ui

import androidx.compose.ui.graphics.vector.ImageVector

enum class MainTab(val label: String, val icon: ImageVector) {
    Home("Home", HomeTabIcon),
    Tickets("Ticket", TicketTabIcon),
    Twproject("TWProject", TwprojectHandTabIcon),
    Rapportini("Rapportini", CalendarTabIcon),
    Commerciale("Commerciale", BriefcaseTabIcon),
}
