/*
 * Carries one client record as a flat, immutable set of strings, with no behaviour beyond what a
 * Kotlin data class generates.
 */
package it.ixvoria.s3app.data

/**
 * There are no defaults and no nullable types, so every caller must pass a non-null value for each
 * field. The generated equals, hashCode and copy work over all fields by value.
 */
data class ClientPayload(
    val ragSoc: String,
    val tipo: String,
    val stato: String,
    val codCli: String,
    val codAge: String,
    val subAge: String,
    val codPag: String,
    val codLis: String,
    val indiri: String,
    val cap: String,
    val localita: String,
    val prov: String,
    val nazione: String,
    val tel: String,
    val fax: String,
    val email: String,
    val email2: String,
    val pec: String,
    val emailSped: String,
    val pecSped: String,
    val url: String,
    val pIva: String,
    val codFis: String,
    val iban: String,
    val cla06: String,
    val cla07: String,
    val cla08: String,
    val cla10: String,
    val txt01: String,
    val txt03: String,
    val note: String,
    val noteInt: String
)
