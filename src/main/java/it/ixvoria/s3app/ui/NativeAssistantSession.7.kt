package it.ixvoria.s3app.ui

import java.net.URLDecoder
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

class NativeAssistantSession(
    private val api: suspend (String, String, JSONObject?, JSONObject?) -> Any
) {

    private fun uriSegment(value: String): String = URLEncoder.encode(value, "UTF-8").replace("+", "%20")
    private val rawReadCache = mutableMapOf<String, Any?>()

    // While busy, GET reads outside the assistant API are cached by path and sorted query.
    private suspend fun requestAny(
        path: String,
        method: String = "GET",
        body: JSONObject? = null,
        query: JSONObject = JSONObject()
    ): Any {
        val key = "$path${JSONArray(query.keys().asSequence().sorted().map { k -> "$k=${query.get(k)}" }.toList())}"
        val cacheable = busy && method == "GET" && !path.startsWith("/api/assistant/")
        if (cacheable) rawReadCache[key]?.let { return it }
        return api(path, method, body, query).also { if (cacheable) rawReadCache[key] = it }
    }

    companion object {
        val screens: List<String> = listOf(
            "today",
            "presets",
            "mese",
            "giornata",
            "mensa",
            "statistiche",
            "orario",
            "produttivita",
            "punto_scala",
            "gratta",
            "wrapped",
            "achievement",
            "richieste",
            "calendario",
            "comandi",
            "template_task"
        )

        fun safePath(path: String): Boolean {
            if (!path.startsWith("/api/") || path.any { it == '?' || it == '#' || it == '\\' }) return false
            return path.drop(1).split(*charArrayOf()).all { part ->
                val decoded = try { URLDecoder.decode(part.replace("+", ""), "UTF-8") } catch (_: Throwable) { return false }
                decoded.isNotEmpty() && decoded != "." && decoded != ".." && '/' !in decoded && '\\' !in decoded
            }
        }

        private fun validAbsenceMinutes(value: String): Int? {
            if (!Regex("").matches(value)) return null
            val parts = value.split(":").map { it.toInt() }
            return if (parts[0] < 24 && parts[1] % 15 == 0) parts[0] * 60 + parts[1] else null
        }

        fun validAbsence(args: JSONObject): Boolean {
            val good = args.optString("tipoCommessa") in listOf(
                "RECUPERI",
                "DONAZIONE_SANGUE",
                "PXI_LAVORATORE_ORE",
                "PXL_LAVORATORE_GG",
                "PERMESSO_STUDIO",
                "FERIE",
                "",
                "PXI_90088_LAVORATORE_ORE",
                "PXL_90088_LAVORATORE_GG",
                "PXP_FAMILIARI"
            ) && args.optString("tipoRichiesta") in listOf("", "", "", "")
            if (!good) return false
            val da = SimpleDateFormat("dd/MM/yyyy", Locale.ROOT).apply { isLenient = false }
            val s = args.optString(""); val e = args.optString("")
            val sd = runCatching { da.parse(s) }.getOrNull() ?: return false
            val ed = runCatching { da.parse(e) }.getOrNull() ?: return false
            if (da.format(sd) != s || da.format(ed) != e || sd.after(ed)) return false
            val fasce = args.optJSONObject("fasce") ?: JSONObject()
            if (args.optString("tipoRichiesta") == "" && fasce.length() == 0) return false
            return fasce.keys().asSequence().all { key ->
                val slot = fasce.optJSONObject(key)
                val from = slot?.optString("") ?: ""
                val to = slot?.optString("") ?: ""
                val fromMin = validAbsenceMinutes(from)
                val toMin = validAbsenceMinutes(to)
                key in listOf("mattina", "pomeriggio") && fromMin != null && toMin != null && fromMin < toMin &&
                    (if (key == "mattina") fromMin >= 9 * 60 && toMin <= 13 * 60 else fromMin >= 14 * 60)
            }
        }

        // Rebuilds the absence request with only the slots its mode expects; null when it is not valid.
        private fun canonicalAbsence(args: JSONObject): JSONObject? {
            val commessa = args.optString("tipoCommessa")
            val modalita = args.optString("tipoRichiesta")
            if (args.has("fasce") && args.optJSONObject("fasce") == null) return null
            val fasce = args.optJSONObject("fasce") ?: JSONObject()
            val returnedSlots = fasce.keys().asSequence().toSet()
            if (returnedSlots.any { it !in listOf("mattina", "pomeriggio") }) return null
            val expectedSlots = when (modalita) {
                "" -> listOf("mattina")
                "" -> listOf("pomeriggio")
                "" -> listOf("mattina", "pomeriggio")
                "" -> listOf("mattina", "pomeriggio").filter { it in returnedSlots }
                else -> return null
            }
            if (modalita == "") {
                if (returnedSlots.isEmpty()) return null
            } else if (returnedSlots.isNotEmpty() && returnedSlots != expectedSlots.toSet()) return null
            val canonicalSlots = JSONObject()
            for (slot in expectedSlots) {
                val slotWasReturned = slot in returnedSlots
                val value = fasce.optJSONObject(slot)
                if (value == null) {
                    if (slotWasReturned || modalita == "") return null
                    val (from, to) = when (slot) {
                        "mattina" -> "09:00" to "13:00"
                        "pomeriggio" -> "14:00" to "18:00"
                        else -> return null
                    }
                    canonicalSlots.put(slot, JSONObject().put("", from).put("", to))
                } else {
                    canonicalSlots.put(slot, JSONObject()
                        .put("", value.optString(""))
                        .put("", value.optString("")))
                }
            }
            val canonical = JSONObject()
                .put("tipoCommessa", commessa)
                .put("tipoRichiesta", modalita)
                .put("", args.optString(""))
                .put("", args.optString(""))
                .put("descrizione", args.optString("descrizione").trim().ifBlank { commessaDescription(commessa) })
                .put("fasce", canonicalSlots)
            return if (validAbsence(canonical)) canonical else null
        }

        private fun commessaDescription(code: String): String = when (code) {
            "RECUPERI" -> "RECUPERI"
            "DONAZIONE_SANGUE" -> "DONAZIONE SANGUE"
            "PXI_LAVORATORE_ORE" -> ""
            "PXL_LAVORATORE_GG" -> "PXL - Perm. ret. L 104/92 lavoratore gg"
            "PERMESSO_STUDIO" -> "PERMESSO STUDIO"
            "FERIE" -> "FERIE"
            "PXI_90088_LAVORATORE_ORE" -> ""
            "PXL_90088_LAVORATORE_GG" -> "PXL - Perm. ret. L 104/92 lavoratore gg"
            "PXP_FAMILIARI" -> "PXP LEGGE 104 FAMILIARI > 3 ANNI"
            else -> code
        }

        private fun absenceFields(args: JSONObject): Map<String, String> {
            val commessa = args.optString("tipoCommessa")
            val commessaCode = when (commessa) {
                "RECUPERI" -> "90080 - 00005 - RECUPERI"
                "DONAZIONE_SANGUE" -> "90080 - 00010 - DONAZIONE SANGUE"
                "PXI_LAVORATORE_ORE" -> ""
                "PXL_LAVORATORE_GG" -> "90080 - 00020 - PXL - Perm. ret. L 104/92 lavoratore gg"
                "PERMESSO_STUDIO" -> "90080 - 00025 - PERMESSO STUDIO"
                "FERIE" -> "90081 - 00000 - FERIE"
                "ROL" -> ""
                "PXI_90088_LAVORATORE_ORE" -> ""
                "PXL_90088_LAVORATORE_GG" -> "90088 - 00020 - PXL - Perm. ret. L 104/92 lavoratore gg"
                "PXP_FAMILIARI" -> "90088 - 00025 - PXP LEGGE 104 FAMILIARI > 3 ANNI"
                else -> commessa
            }
            val mode = when (args.optString("tipoRichiesta")) {
                "" -> "Mattina"; "" -> "Pomeriggio"; "" -> "Giornata intera"; else -> "Fasce personalizzate"
            }
            val fasce = args.optJSONObject("fasce") ?: JSONObject()
            val slotText = listOf("mattina" to "Mattina", "pomeriggio" to "Pomeriggio")
                .mapNotNull { (key, label) ->
                    fasce.optJSONObject(key)?.let { "$label ${it.optString("")}" + "" + it.optString("") }
                }.joinToString("; ")
            val dates = if (args.optString("") == args.optString("")) args.optString("") else "${args.optString("")}${""}${args.optString("")}"
            return linkedMapOf(
                "Tipo" to commessaCode,
                "Modalità" to mode,
                "Date" to dates,
                "Fasce orarie" to slotText,
                "Descrizione" to args.optString("descrizione")
            )
        }

        private fun absenceConfirmLabel(args: JSONObject): String = when (args.optString("tipoCommessa")) {
            "FERIE" -> "Confermo, richiedi ferie"
            "" -> "Confermo, richiedi ROL"
            else -> "Confermo, richiedi permesso"
        }

        fun matches(template: String, path: String): Boolean {
            val pattern = template.split(*charArrayOf())
            val actual = path.split(*charArrayOf())
            return pattern.size == actual.size && pattern.zip(actual).all { (p, a) -> p.startsWith(':') || p == a }
        }
    }

}
