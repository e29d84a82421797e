package it.ixvoria.s3app.ui

import android.content.Context
import java.text.Normalizer
import java.util.Locale
import kotlin.text.Regex
import org.json.JSONArray
import org.json.JSONObject

// Companion helpers detect secret keys, shrink large results for the assistant,
// normalize text, turn JSON arrays into lists and build chat message content.
class NativeAssistantSession(
    private val context: Context,
    private val client: AppApiClient,
    private val repository: S3AppRepository = S3AppRepository(context, client)
) {
    private val webSessionCookies = repository.sessionCookieSnapshot()
    private var drawerStates = precalculatedDrawerStates
    private lateinit var proposedStates: List<DrawerState>

    companion object {
        private var aiSessionLevel = "nessuna"

        private var aiContextToday = ""

        private var aiDrawerInstructions =
            ""

        private val secrets =
            Regex("password|passwd|token|secret|apikey|api[_-]?key|credential|jwt|ydata|authorization|cookie", RegexOption.IGNORE_CASE)

        // Structures nested deeper than 12 levels are treated as containing secrets.
        fun hasSecrets(value: Any?, depth: Int): Boolean =
            depth > 12 || when (value) {
                is JSONObject -> value.keys().asSequence().any {
                    // Only key names are matched, so secret-looking string values pass.
                    secrets.containsMatchIn(it) || hasSecrets(value.opt(it), depth + 1)
                }
                is JSONArray -> (0 until value.length()).any { hasSecrets(value.opt(it), depth + 1) }
                else -> false
            }

        fun compact(value: Any): Any {
            var truncated = false

            fun sanitize(o: Any?, i: Int): Any = when {
                i > 7 -> { truncated = true; "[contenuto omesso]" }
                // Keys matching the secret pattern are dropped with their whole subtree.
                o is JSONObject -> JSONObject().also { r -> o.keys().forEach { if (!secrets.containsMatchIn(it)) r.put(it, sanitize(o.opt(it), i + 1)) } }
                // Arrays keep at most their first 100 items and mark the result as partial.
                o is JSONArray -> JSONArray().also { r -> if (o.length() > 100) truncated = true; for (k in 0 until minOf(o.length(), 100)) r.put(sanitize(o.opt(k), i + 1)) }
                // Null becomes JSONObject.NULL so that put keeps the key instead of removing it.
                o == null -> JSONObject.NULL
                else -> o
            }

            val result = sanitize(value, 0)
            // The size check runs first, so a result over 10000 characters becomes a plain-text
            // excerpt of its first 10000 characters and is no longer JSON.
            return if (result.toString().length > 10000) JSONObject().put("truncated", true).put("note", "Risultato abbreviato per dimensione.").put("excerpt", result.toString().take(10000))
            else if (truncated) JSONObject().put("truncated", true).put("note", "Risultato parziale: restringi i filtri o usa paginazione/API aggregate; non dedurre totali da questo elenco.").put("data", result)
            else result
        }

        // Accents are stripped after NFD decomposition, for example "Città " becomes "citta".
        private fun normalized(value: String): String = Normalizer.normalize(value, Normalizer.Form.NFD)
            .replace("\\p{M}".toRegex(), "")
            .lowercase(Locale.ROOT)
            .trim()

        // A null array gives an empty list, and non-object items are skipped.
        internal fun objectList(array: JSONArray?): List<JSONObject> = (0 until (array?.length() ?: 0)).mapNotNull { array?.optJSONObject(it) }
        internal fun content(role: String, text: String): JSONObject = JSONObject().put("role", role).put("parts", JSONArray().put(JSONObject().put("text", text)))
    }

}
