/*
 * Lists the two selectable panes, each with its on-screen label.
 */
package it.ixvoria.s3app.ui

enum class TwprojectPane(val label: String) {
    Todos("To-Do"),
    StartProjects("Progetti START")
}
