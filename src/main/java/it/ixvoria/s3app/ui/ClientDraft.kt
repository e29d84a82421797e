package it.ixvoria.s3app.ui

import it.ixvoria.s3app.data.ClientDetail
import it.ixvoria.s3app.data.ClientPayload

/**
 * Every field but idName is non-null, so editing code needs no null checks.
 */
data class ClientDraft(
    val idName:      String?,
    val ragSoc:      String, val tipo:    String, val stato: String,
    val codCli:      String, val codAge:  String, val subAge: String,
    val codPag:      String, val codLis:  String,
    val indiri:      String, val cap:     String, val localita:  String,
    val prov:        String, val nazione: String,
    val tel:         String, val fax:     String, val email: String,
    val cellulare:   String,
    val email2:      String, val pec:     String,
    val emailSped:   String, val pecSped: String, val url: String,
    val pIva:        String, val codFis:  String, val iban: String,
    val cla06:       String, val cla07:   String, val cla08: String,
    val cla10:       String, val addebito: String,
    val txt01:       String, val txt03: String,
    val note:        String, val noteInt: String
) {
    companion object {
        /**
         * A null detail gives idName null and every field empty except tipo "C", stato "A" and
         * nazione "IT". Those three use ifBlank, so they also replace a detail value that is empty
         * or whitespace; for example, status " " becomes "A". Other fields keep the detail's value
         * untrimmed until payload trims them. ClientDetail holds no cellulare or addebito, so
         * those start empty.
         */
        fun fromDetail(d: ClientDetail?) = ClientDraft(
            idName     = d?.id,
            ragSoc     = d?.businessName      ?: "",
            tipo       = (d?.type             ?: "").ifBlank { "C" },
            stato      = (d?.status           ?: "").ifBlank { "A" },
            codCli     = d?.erpCode           ?: "",
            codAge     = d?.agentCode         ?: "",
            subAge     = d?.subAgentCode      ?: "",
            codPag     = d?.paymentCode       ?: "",
            codLis     = d?.priceListCode     ?: "",
            indiri     = d?.address           ?: "",
            cap        = d?.zipCode           ?: "",
            localita   = d?.city              ?: "",
            prov       = d?.province          ?: "",
            nazione    = (d?.nation           ?: "").ifBlank { "IT" },
            tel        = d?.phone             ?: "",
            fax        = d?.fax               ?: "",
            email      = d?.email             ?: "",
            cellulare  = "",
            email2     = d?.email2            ?: "",
            pec        = d?.pec               ?: "",
            emailSped  = d?.shippingEmail     ?: "",
            pecSped    = d?.shippingPec       ?: "",
            url        = d?.website           ?: "",
            pIva       = d?.vatNumber         ?: "",
            codFis     = d?.taxCode           ?: "",
            iban       = d?.iban              ?: "",
            cla06      = d?.cla06             ?: "",
            cla07      = d?.cla07             ?: "",
            cla08      = d?.cla08             ?: "",
            cla10      = d?.cla10             ?: "",
            addebito   = "",
            txt01      = d?.txt01             ?: "",
            txt03      = d?.txt03             ?: "",
            note       = d?.note              ?: "",
            noteInt    = d?.internalNote      ?: ""
        )
    }

    /**
     * A computed getter, so each access builds a new ClientPayload from the current fields. Every
     * field is trimmed, so a value of only spaces is sent as "". The defaults from fromDetail are
     * not reapplied here, so a tipo edited to blank is sent as "". idName, cellulare and addebito
     * are not part of the payload.
     */
    val payload: ClientPayload get() = ClientPayload(
        ragSoc           = ragSoc.trim(),
        tipo             = tipo.trim(),
        stato            = stato.trim(),
        codCli           = codCli.trim(),
        codAge           = codAge.trim(),
        subAge           = subAge.trim(),
        codPag           = codPag.trim(),
        codLis           = codLis.trim(),
        indiri           = indiri.trim(),
        cap              = cap.trim(),
        localita         = localita.trim(),
        prov             = prov.trim(),
        nazione          = nazione.trim(),
        tel              = tel.trim(),
        fax              = fax.trim(),
        email            = email.trim(),
        email2           = email2.trim(),
        pec              = pec.trim(),
        emailSped        = emailSped.trim(),
        pecSped          = pecSped.trim(),
        url              = url.trim(),
        pIva             = pIva.trim(),
        codFis           = codFis.trim(),
        iban             = iban.trim(),
        cla06            = cla06.trim(),
        cla07            = cla07.trim(),
        cla08            = cla08.trim(),
        cla10            = cla10.trim(),
        txt01            = txt01.trim(),
        txt03            = txt03.trim(),
        note             = note.trim(),
        noteInt          = noteInt.trim()
    )
}
