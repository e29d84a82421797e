package it.ixvoria.s3app.ui

/**
 * Held in one val, so every caller passes the same lambda instance.
 */
internal val LegendChipNoOp: () -> Unit = { /* callback intenzionalmente vuoto */ }
