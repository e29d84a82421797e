// Stand-in data: the in-memory store behind the portal, JPA, assistant and Twproject stand-ins
// (the servers' databases). Loaded from stubs/portal-seed.json; tests read and change its lists.
package it.ixvoria.s3app.stubs

import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.File
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.YearMonth
import java.time.ZoneId
import java.util.zip.CRC32
import java.util.zip.DeflaterOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.json.JSONArray
import org.json.JSONObject

val ROME: ZoneId = ZoneId.of("Europe/Rome")

fun today(): LocalDate = LocalDate.now(ROME)

/** Every record is a JSONObject in the shape the app's parsers read (plus codes the stand-ins join on). */
class StubStore(seedText: String) {
    // The seed's date tokens are resolved against the current date in Rome when the store is
    // built, so the same seed yields different dates on different days, unlike a real database,
    // which keeps the dates it stored.
    private val seed = JSONObject(seedText).also { resolveDates(it) }
    private val tw = seed.getJSONObject("twproject")

    val users = list(seed, "users")
    val clients = list(seed, "clients")
    val offers = list(seed, "offers")
    val attachments = list(seed, "attachments")
    val ticketPriorities: JSONObject = seed.getJSONObject("ticketPriorities")
    val tickets = list(seed, "tickets")
    val requestTypes = list(seed, "requestTypes")
    val groups = list(seed, "groups")
    val requestStatuses: JSONArray = seed.getJSONArray("requestStatuses")
    val requests = list(seed, "requests")
    val visits = list(seed, "visits")
    val causali = list(seed, "causali")
    val communications = list(seed, "communications")
    val rooms = list(seed, "rooms")
    val bookings = list(seed, "bookings")
    val rapportini = list(seed, "rapportini")
    /** Username to the days marked as manually verified. */
    val manualVerifications = mutableMapOf<String, MutableSet<String>>()
    val devices = mutableListOf<JSONObject>()
    val broadcasts = list(seed, "broadcasts")
    val sites = list(seed, "sites")
    val rubrica = list(seed, "rubrica")
    /** The app update manifest; null answers 204 (no update). */
    var update: JSONObject? = seed.optJSONObject("update")
    /** Session cookie value to username. */
    val sessions = mutableMapOf<String, String>()

    val jpaAccounts = list(seed, "jpaAccounts")
    val absences = list(seed, "absences")
    val jpaJobs = mutableListOf<JSONObject>()
    val jpaPlans = mutableListOf<JSONObject>()

    val assistant: JSONObject = seed.getJSONObject("assistant")
    val memories = mutableListOf<JSONObject>()
    val telemetry = mutableListOf<JSONObject>()
    val feedback = mutableListOf<JSONObject>()

    /** Twproject API key to person code. */
    val apiKeys: JSONObject = tw.getJSONObject("apiKeys")
    val persons = list(tw, "persons")
    val tasks = list(tw, "tasks")
    val issues = list(tw, "issues")

    fun user(username: String) = users.firstOrNull { it.optString("username").equals(username.trim(), true) }
    fun userByCode(code: String) = users.firstOrNull { it.optString("code").equals(code.trim(), true) }
    fun userName(code: String) = userByCode(code)?.optString("fullName") ?: code
    fun client(idNome: String) = clients.firstOrNull { it.optString("idNome").equals(idNome.trim(), true) }
    fun clientName(idNome: String) = client(idNome)?.optString("ragSoc") ?: idNome

    companion object {
        fun load(file: File = File("stubs/portal-seed.json")) = StubStore(file.readText())

        fun nextId(records: List<JSONObject>, key: String) = (records.maxOfOrNull { it.optInt(key) } ?: 0) + 1

        private fun list(json: JSONObject, key: String): MutableList<JSONObject> =
            json.optJSONArray(key).let { array -> MutableList(array?.length() ?: 0) { array!!.getJSONObject(it) } }

        private val dateToken = Regex("""@([dwkm])([+-]?\d+)(?::(\d+))?(T.*)?""")

        /** Replaces the seed's relative date tokens (see "_dates" in the seed) with ISO dates. */
        private fun resolveDates(node: Any?) {
            fun resolve(value: Any?): Any? {
                val match = (value as? String)?.let { dateToken.matchEntire(it) } ?: return value.also { resolveDates(it) }
                val (kind, amount, day, time) = match.destructured
                val n = amount.toInt()
                val date = when (kind) {
                    "d" -> today().plusDays(n.toLong())
                    "w" -> generateSequence(today()) { it.plusDays(if (n < 0) -1 else 1) }.drop(1)
                        .filter { it.dayOfWeek.value <= 5 }.elementAtOrElse(Math.abs(n) - 1) { today() }
                    "k" -> today().with(DayOfWeek.MONDAY).plusDays(n.toLong())
                    else -> YearMonth.from(today()).plusMonths(n.toLong()).let { it.atDay(minOf(day.toInt(), it.lengthOfMonth())) }
                }
                return date.toString() + time
            }
            when (node) {
                is JSONObject -> node.keys().asSequence().toList().forEach { node.put(it, resolve(node.get(it))) }
                is JSONArray -> for (i in 0 until node.length()) node.put(i, resolve(node.get(i)))
            }
        }
    }
}

/** Tiny real files for the attachment previews and the update download. */
object StubFiles {
    /** "pdf:<text>", "png:<RRGGBB>" or "txt:<text>" from the seed becomes the file's bytes. */
    fun bytes(content: String): ByteArray {
        val value = content.substringAfter(':')
        return when (content.substringBefore(':')) {
            "pdf" -> pdf(value)
            "png" -> png(value.toInt(16))
            else -> value.toByteArray()
        }
    }

    fun mimeType(name: String) = when (name.substringAfterLast('.').lowercase()) {
        "pdf" -> "application/pdf"
        "png" -> "image/png"
        "apk" -> "application/vnd.android.package-archive"
        "zip" -> "application/zip"
        else -> "text/plain; charset=utf-8"
    }

    private fun pdf(text: String): ByteArray {
        val stream = "BT /F1 14 Tf 24 100 Td (${text.replace("(", "\\(").replace(")", "\\)")}) Tj ET"
        val objects = listOf(
            "<</Type/Catalog/Pages 2 0 R>>",
            "<</Type/Pages/Kids[3 0 R]/Count 1>>",
            "<</Type/Page/Parent 2 0 R/MediaBox[0 0 420 200]/Contents 4 0 R/Resources<</Font<</F1 5 0 R>>>>>>",
            "<</Length ${stream.length}>>\nstream\n$stream\nendstream",
            "<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>",
        )
        val out = StringBuilder("%PDF-1.4\n")
        val offsets = objects.mapIndexed { i, body -> out.length.also { out.append("${i + 1} 0 obj\n$body\nendobj\n") } }
        val xref = out.length
        out.append("xref\n0 ${objects.size + 1}\n0000000000 65535 f \n")
        offsets.forEach { out.append(String.format("%010d 00000 n \n", it)) }
        out.append("trailer\n<</Size ${objects.size + 1}/Root 1 0 R>>\nstartxref\n$xref\n%%EOF\n")
        return out.toString().toByteArray(Charsets.ISO_8859_1)
    }

    private fun png(rgb: Int, size: Int = 32): ByteArray {
        val raw = ByteArrayOutputStream()
        repeat(size) { raw.write(0); repeat(size) { raw.write(rgb shr 16 and 255); raw.write(rgb shr 8 and 255); raw.write(rgb and 255) } }
        val pixels = ByteArrayOutputStream().also { DeflaterOutputStream(it).use { z -> z.write(raw.toByteArray()) } }.toByteArray()
        val out = ByteArrayOutputStream()
        val data = DataOutputStream(out)
        data.write(byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10))
        fun chunk(type: String, body: ByteArray) {
            val crc = CRC32().apply { update(type.toByteArray()); update(body) }
            data.writeInt(body.size); data.writeBytes(type); data.write(body); data.writeInt(crc.value.toInt())
        }
        val header = ByteArrayOutputStream().also { DataOutputStream(it).apply { writeInt(size); writeInt(size); write(byteArrayOf(8, 2, 0, 0, 0)) } }
        chunk("IHDR", header.toByteArray())
        chunk("IDAT", pixels)
        chunk("IEND", ByteArray(0))
        return out.toByteArray()
    }

    /** An APK is a zip archive; this one only carries its version name. */
    fun apk(versionName: String): ByteArray = ByteArrayOutputStream().also { out ->
        ZipOutputStream(out).use { zip -> zip.putNextEntry(ZipEntry("version.txt")); zip.write(versionName.toByteArray()) }
    }.toByteArray()
}
