// Stand-in for the Twproject server (https://twproject-server.example/API/V1/?): answers the JSON
// commands that data/TwprojectApiClient.kt posts, on the StubStore's persons, tasks (START-...
// projects and plain tasks) and issues with their comments, history and documents. Each request
// carries an API key; only the seed's keys are accepted, and a key acts as its person.
package it.ixvoria.s3app.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import org.json.JSONArray
import org.json.JSONObject

class TwprojectStub(private val store: StubStore) {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val url = "http://127.0.0.1:${server.address.port}/API/V1/?"

    companion object {
        const val COMPANY = "GAMMA INFORMATICA SRL"
        val STATUSES = mapOf(9 to "Aperto", 12 to "In lavorazione", 10 to "Chiuso", 13 to "Sospeso", 11 to "Annullato")
        private val GRAVITIES = mapOf("01_GRAVITY_LOW" to "Bassa", "02_GRAVITY_MEDIUM" to "Media", "03_GRAVITY_HIGH" to "Alta",
            "04_GRAVITY_CRITICAL" to "Critica", "05_GRAVITY_BLOCK" to "Bloccante")
        private val ISSUE_KEYS = listOf("subject", "description", "taskId", "statusId", "gravity", "shouldCloseByDate", "estimatedDuration",
            "signalledOnDate", "customField1", "customField2", "customField3", "customField4", "customField5", "assigneeId", "assignedById")
    }

    init {
        server.createContext("/") { handle(it) }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange) = exchange.use {
        val reply = try {
            val body = JSONObject(exchange.requestBody.readBytes().toString(Charsets.UTF_8))
            // Every command reads and changes only the StubStore's in-memory lists, so created,
            // updated, commented and deleted issues last only as long as that store object, unlike
            // a real Twproject server, which keeps them in its database.
            synchronized(store) { command(body) }
        } catch (error: Exception) {
            refusal(error.message ?: "Richiesta non valida")
        }
        val bytes = reply.toString().toByteArray()
        exchange.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun refusal(message: String) = JSONObject().put("ok", false).put("errors", JSONArray().put(JSONObject().put("message", message)))

    private fun personById(id: Any?) = store.persons.firstOrNull { it.s("id") == id.toString() }
    private fun taskById(id: Any?) = store.tasks.firstOrNull { it.s("id") == id.toString() }

    /** The person with this code or login, as the app names resources and users. */
    fun person(code: String) = store.persons.firstOrNull { it.s("code").equals(code, true) || it.s("login").equals(code, true) }

    /** An issue by id or by its code ("TD" + id). */
    fun issue(id: String) = store.issues.firstOrNull { it.s("id") == id || "TD${it.s("id")}".equals(id, true) }

    fun resources() = store.persons.filter { it.s("resPath") == COMPANY }.sortedBy { it.s("name") }

    /** The issues of one assignee in active tasks, by the client's status words: open, closed, all or status ids. */
    fun todos(personId: String, status: String): List<JSONObject> {
        val words = status.split(',').map { it.trim().lowercase() }
        val ids = when {
            "all" in words -> STATUSES.keys
            "closed" in words -> setOf(10)
            "open" in words -> setOf(9, 12, 13, 11)
            else -> words.mapNotNull { it.toIntOrNull() }.filter { it in STATUSES }.toSet().ifEmpty { setOf(9, 12) }
        }
        return store.issues.filter {
            it.s("assigneeId") == personId && it.optInt("statusId") in ids && taskById(it.opt("taskId"))?.s("status") == "STATUS_ACTIVE"
        }
    }

    fun startProjects(personId: String?, status: String): List<JSONObject> {
        val statuses = when (status.lowercase()) {
            "active" -> listOf("STATUS_ACTIVE")
            "suspended" -> listOf("STATUS_SUSPENDED")
            else -> listOf("STATUS_ACTIVE", "STATUS_SUSPENDED")
        }
        return store.tasks.filter { it.s("code").startsWith("START", true) && it.s("status") in statuses && (personId == null || it.s("assigneeId") == personId) }
    }

    private fun personView(person: JSONObject) = person.copy().put("displayName", "${person.s("code")} / ${person.s("name")}")

    private fun taskView(task: JSONObject) = task.copy()
        .put("statusName", if (task.s("status") == "STATUS_ACTIVE") "Attivo" else "Sospeso")
        .put("assigneeName", personById(task.opt("assigneeId"))?.s("name").orEmpty())

    private fun issueView(issue: JSONObject): JSONObject {
        val task = taskById(issue.opt("taskId"))
        return issue.copy().put("code", "TD${issue.s("id")}").put("status", issue.optInt("statusId"))
            .put("statusName", STATUSES[issue.optInt("statusId")]).put("gravityName", GRAVITIES[issue.s("gravity")] ?: issue.s("gravity"))
            .put("taskName", task?.s("name").orEmpty()).put("taskCode", task?.s("code").orEmpty())
            .put("assigneeName", personById(issue.opt("assigneeId"))?.s("name").orEmpty())
            .put("assignedByName", personById(issue.opt("assignedById"))?.s("name").orEmpty())
            .put("shouldCloseBy", issue.s("shouldCloseByDate")).put("signalledOn", issue.s("signalledOnDate"))
            .put("commentSize", issue.optJSONArray("comments")?.length() ?: 0)
    }

    /** The portal's twin of a to-do (TwprojectTodo.fromJson keys). */
    fun todoView(issue: JSONObject): JSONObject = issueView(issue).let {
        JSONObject().put("id", it.s("id")).put("code", it.s("code")).put("subject", it.s("subject")).put("status", it.s("statusId"))
            .put("statusLabel", it.s("statusName")).put("priority", it.s("gravityName")).put("task", it.s("taskName"))
            .put("shouldCloseBy", it.s("shouldCloseBy")).put("assignedByName", it.s("assignedByName")).put("updatedAt", it.s("lastModified"))
    }

    /** The portal's twin of a START project (TwprojectStartProject.fromJson keys). */
    fun startView(task: JSONObject): JSONObject = taskView(task).let {
        pick(it, "id", "code", "name", "status", "startDate", "endDate").put("statusLabel", it.s("statusName"))
            .put("assignee", it.s("assigneeName")).put("updatedAt", it.s("lastModified"))
    }

    private fun history(issue: JSONObject, action: String, message: String) {
        val entries = issue.optJSONArray("history") ?: JSONArray().also { issue.put("history", it) }
        entries.put(JSONObject().put("id", entries.length() + 1).put("action", action).put("message", message).put("date", now()))
    }

    private fun write(issue: JSONObject, data: JSONObject, me: JSONObject) {
        val before = issue.optInt("statusId", 9)
        ISSUE_KEYS.forEach { if (data.has(it)) issue.put(it, data.get(it)) }
        if (issue.s("subject").isEmpty()) fail(400, "L'oggetto del To-Do è obbligatorio")
        if (taskById(issue.opt("taskId")) == null) fail(400, "Progetto non trovato")
        if (!issue.has("statusId")) issue.put("statusId", 9)
        if (issue.optInt("statusId") !in STATUSES) fail(400, "Stato non valido")
        listOf("assigneeId", "assignedById").forEach { if (issue.has(it) && personById(issue.opt(it)) == null) fail(400, "Risorsa non trovata") }
        issue.put("lastModified", now())
        when {
            !issue.has("history") -> history(issue, "Creazione", "To-Do creato da ${me.s("name")}")
            before != issue.optInt("statusId") -> history(issue, "Stato", "${STATUSES[before]} → ${STATUSES[issue.optInt("statusId")]} (${me.s("name")})")
            else -> history(issue, "Modifica", "To-Do aggiornato da ${me.s("name")}")
        }
    }

    private fun command(body: JSONObject): JSONObject {
        val me = person(store.apiKeys.optString(body.optString("APIKey").trim()).ifEmpty { return refusal("API key non valida") })
            ?: return refusal("API key non valida")
        val filters = body.optJSONObject("filters") ?: JSONObject()
        fun filter(key: String) = filters.s(key)
        fun like(pattern: String, value: String) =
            Regex(pattern.split('%').joinToString(".*") { Regex.escape(it) }, RegexOption.IGNORE_CASE).matches(value)
        fun target() = issue(body.opt("id").toString()) ?: fail(404, "To-Do non trovato")
        val found: List<JSONObject> = when (body.optString("command") + "/" + body.optString("object")) {
            "fulltextSearch/person" -> store.persons.filter { matchesText(body.s("filter"), "${it.s("code")} ${it.s("login")} ${it.s("name")}") }
                .sortedBy { it.s("name") }.map(::personView)
            "list/person" -> store.persons.sortedBy { it.s("name") }.map(::personView)
            "fulltextSearch/task" -> store.tasks.filter { matchesText(body.s("filter"), "${it.s("code")} ${it.s("name")}") }.map(::taskView)
            "list/task" -> store.tasks.filter {
                (filter("code").isEmpty() || like(filter("code"), it.s("code"))) && (filter("status").isEmpty() || it.s("status") == filter("status")) &&
                    (filter("assigneeId").isEmpty() || it.s("assigneeId") == filter("assigneeId"))
            }.map(::taskView)
            "list/issue" -> store.issues.filter {
                (filter("assigneeId").isEmpty() || it.s("assigneeId") == filter("assigneeId")) &&
                    (filter("status").isEmpty() || it.s("statusId") == filter("status")) &&
                    (filter("taskStatus").isEmpty() || taskById(it.opt("taskId"))?.s("status") == filter("taskStatus"))
            }.map(::issueView)
            "create/issue" -> {
                val issue = JSONObject().put("id", StubStore.nextId(store.issues, "id")).put("comments", JSONArray()).put("documents", JSONArray())
                    .put("assignedById", me.optInt("id")).put("signalledOnDate", today().toString())
                write(issue, body.optJSONObject("data") ?: JSONObject(), me)
                store.issues += issue
                return ok().put("object", issueView(issue))
            }
            "get/issue" -> return ok().put("object", issueView(target()))
            "update/issue" -> {
                val issue = target()
                val updated = issue.copy()
                write(updated, body.optJSONObject("data") ?: JSONObject(), me)
                store.issues[store.issues.indexOf(issue)] = updated
                return ok().put("object", issueView(updated))
            }
            "delete/issue" -> return ok().also { store.issues.remove(target()) }
            "addComment/issue" -> {
                val issue = target()
                if (body.s("comment").isEmpty()) fail(400, "Commento vuoto")
                val comments = issue.optJSONArray("comments") ?: JSONArray().also { issue.put("comments", it) }
                val comment = JSONObject().put("id", comments.length() + 1).put("comment", body.s("comment")).put("ownerName", me.s("name")).put("creationDate", now())
                comments.put(comment)
                history(issue, "Commento", "${me.s("name")}: ${body.s("comment")}")
                issue.put("lastModified", now())
                return ok().put("object", comment)
            }
            "getJSONData/issueHistory" -> return ok().put("data", target().optJSONArray("history") ?: JSONArray())
            else -> return refusal("Comando non supportato")
        }
        val size = body.optInt("pageSize", 50).coerceAtLeast(1)
        val page = body.optInt("page", 1).coerceAtLeast(1)
        return ok().put("objects", JSONArray(found.drop((page - 1) * size).take(size))).put("totalRows", found.size)
    }
}
