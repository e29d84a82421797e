/*
 * Holds a list of RapportinoRecord items along with their work, travel and total hour figures.
 */
package it.ixvoria.s3app.ui

import it.ixvoria.s3app.data.RapportinoRecord

internal data class RapportiniDayGroup(
    val items: List<RapportinoRecord>,
    val workHours: Double,
    val travelHours: Double,
    val totalHours: Double
)
