/*
 * Names the priority tone levels, from neutral through critical down to low.
 */
package it.ixvoria.s3app.ui

internal enum class TicketPriorityTone {
    Neutral,
    Critical,
    High,
    Medium,
    Low
}
