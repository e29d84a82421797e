/*
 * Three values whose declaration order sets ordinals: Ok 0, Under 1, Missing 2.
 */
package it.ixvoria.s3app.ui

internal enum class DayState { Ok, Under, Missing }
