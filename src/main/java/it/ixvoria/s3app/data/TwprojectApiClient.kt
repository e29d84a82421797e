/*
 * Wraps a JSON-over-HTTP project-server API. Each public suspend method builds a command object
 * (command, object, plus filters, id or data) and sends it through post. post adds the trimmed API
 * key, runs the blocking call on the IO dispatcher, and turns HTTP, parse, transport and ok=false
 * failures into IllegalStateException. Replies are read leniently: extractObjects finds the result
 * array under one of several keys, and valueText takes the first non-blank value among alternative
 * field names, so each to…Option mapper accepts records of differing shapes. The to-do queries
 * first resolve a user code to a person id through findPerson.
 */
package it.ixvoria.s3app.data

import java.io.IOException
import java.util.Locale
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONArray
import org.json.JSONObject

class TwprojectApiClient {
  /**
   * Read once, when the instance is built, from a JVM system property, so a later change to the
   * property does not affect an existing client; the default applies only when the property is
   * unset.
   */
  private val endpoint = System.getProperty("s3.twprojectUrl", "https://twproject-server.example/API/V1/?")
  private val jsonMediaType = "application/json; charset=utf-8".toMediaType()

  /**
   * Each instance builds its own client. With the 45-second connect, read and write limits, a
   * stalled server ends as an IOException, which post wraps.
   */
  private val client = OkHttpClient.Builder()
    .connectTimeout(45, TimeUnit.SECONDS)
    .readTimeout(45, TimeUnit.SECONDS)
    .writeTimeout(45, TimeUnit.SECONDS)
    .build()

  /**
   * A blank code returns null without a request. Otherwise only the first page of up to 30
   * full-text hits is checked, so a matching person ranked below them is not found.
   */
  suspend fun findPerson(apiKey: String, userCode: String): TwprojectPersonOption? {
    val normalizedCode = userCode.trim()
    if (normalizedCode.isBlank()) return null
    val body = JSONObject()
      .put("command", "fulltextSearch")
      .put("object", "person")
      .put("filter", normalizedCode)
      .put("pageSize", 30)
      .put("page", 1)
    val response = post(apiKey, body)
    val objects = extractObjects(response)
    // Only a hit that matches the code exactly is returned; a partial full-text hit is another
    // person. No such hit gives null.
    return objects.firstOrNull { personMatches(it, normalizedCode) }?.let { toPersonOption(it) }
  }

  /**
   * Fetches one page of up to 300 people ordered by name. It keeps those that convert to an option
   * and whose resPath equals a fixed organisation value, ignoring case. It then drops duplicates
   * and re-sorts by display name, ignoring case.
   */
  suspend fun listPersonResources(apiKey: String): List<TwprojectPersonOption> {
    val body = JSONObject()
      .put("command", "list")
      .put("object", "person")
      .put("filters", JSONObject())
      .put("orderBy", "name")
      .put("pageSize", 300)
      .put("page", 1)
    val response = post(apiKey, body)
    // The filter below relies on add returning false for a key already present, so only the first
    // record for each key survives.
    val seen = linkedSetOf<String>()
    return extractObjects(response)
      .mapNotNull { option ->
        toPersonOption(option)?.takeIf { valueText(option, "resPath").equals("GAMMA INFORMATICA SRL", ignoreCase = true) }
      }
      .filter { option ->
        val key = option.code.ifBlank { option.id }.lowercase(Locale.ROOT)
        // The key is the lowercased code, or the lowercased id when the code is blank. For
        // example, codes "ABC" and "abc" collapse into one entry. A blank key drops the record.
        key.isNotBlank() && seen.add(key)
      }
      .sortedBy { it.name.lowercase(Locale.ROOT) }
  }

  /**
   * Queries shorter than three characters after trimming return an empty list with no request. For
   * example, " ab " trims to "ab" and is rejected.
   */
  suspend fun searchTasks(apiKey: String, query: String): List<TwprojectTaskOption> {
    val normalizedQuery = query.trim()
    if (normalizedQuery.length < 3) return emptyList()
    val body = JSONObject()
      .put("command", "fulltextSearch")
      .put("object", "task")
      .put("filter", normalizedQuery)
      .put("pageSize", 300)
      .put("page", 1)
    val response = post(apiKey, body)
    val seen = linkedSetOf<String>()
    return extractObjects(response)
      .mapNotNull(::toTaskOption)
      .filter { option ->
        val key = option.id.ifBlank { option.code }.ifBlank { option.name }
        // Duplicates are keyed by id, then code, then name, compared with case, unlike the person
        // list. Records with all three blank are already rejected by toTaskOption.
        key.isNotBlank() && seen.add(key)
      }
  }

  /**
   * An unknown resource code gives an empty list before any issue query. The status argument is a
   * comma list whose keywords win in the order all, closed, open, so "open,closed" selects only
   * "10".
   */
  suspend fun loadTodos(apiKey: String, status: String, resourceCode: String): List<TwprojectTodo> {
    val resolvedPerson = findPerson(apiKey, resourceCode) ?: return emptyList()
    // Issue status codes: "10" is closed, the others count as open.
    val allStatuses = listOf("9", "12", "10", "13", "11")
    val openStatuses = listOf("9", "12", "13", "11")
    val selectedStatuses = status.split(',').map { it.trim().lowercase(Locale.ROOT) }.filter { it.isNotBlank() }
    // Entries that are not keywords are treated as raw codes and kept in allStatuses order, so
    // "13, 9" becomes ["9", "13"]. If no entry is a known code, the list is empty and falls back
    // to ["9", "12"].
    val statusFilters = when {
      "all" in selectedStatuses -> allStatuses
      "closed" in selectedStatuses -> listOf("10")
      "open" in selectedStatuses -> openStatuses
      else -> allStatuses.filter { it in selectedStatuses }.ifEmpty { listOf("9", "12") }
    }
    val seen = linkedSetOf<String>()
    // Sends one request per status code, one after another. The second filter drops any returned
    // issue whose status text is not one of the requested codes, so a record that reports a status
    // name instead of a code is discarded.
    return statusFilters
      .flatMap { listIssues(apiKey, resolvedPerson.id, it) }
      .filter { it.status in statusFilters }
      .filter { todo ->
        val key = todo.id.ifBlank { todo.code }
        // Issues with neither an id nor a code are always kept. Others keep only their first
        // occurrence across the per-status requests.
        key.isBlank() || seen.add(key)
      }
  }

  /**
   * A blank resource code skips the person lookup, so listTasks receives no assignee id and adds
   * no assignee filter.
   */
  suspend fun loadStartProjects(
    apiKey: String,
    status: String,
    resourceCode: String,
  ): List<TwprojectStartProject> {
    val resolvedPerson = resourceCode.trim().takeIf { it.isNotBlank() }?.let { findPerson(apiKey, it) }
    // Any status other than active or suspended, including blank, queries both with one request
    // each. The two lists are concatenated without removing duplicates.
    val statusFilters = when (status.lowercase(Locale.ROOT)) {
      "active" -> listOf("STATUS_ACTIVE")
      "suspended" -> listOf("STATUS_SUSPENDED")
      else -> listOf("STATUS_ACTIVE", "STATUS_SUSPENDED")
    }
    return statusFilters.flatMap { statusFilter ->
      listTasks(apiKey, resolvedPerson?.id, statusFilter)
    }
  }

  /**
   * Returns the raw server reply unparsed, so callers read any created id from it themselves.
   */
  suspend fun createTodo(apiKey: String, input: TwprojectCreateTodoInput): JSONObject {
    val body = JSONObject()
      .put("command", "create")
      .put("object", "issue")
      .put("data", todoData(input))
    return post(apiKey, body)
  }

  /**
   * Asks for the full record. A reply without an object payload throws rather than yielding empty
   * details.
   */
  suspend fun getTodo(apiKey: String, id: String): TwprojectTodoDetails {
    val response = post(
      apiKey,
      JSONObject()
        .put("command", "get")
        .put("object", "issue")
        .put("id", apiIdentifier(id))
        .put("full", true),
    )
    val objectPayload = response.optJSONObject("object")
      ?: throw IllegalStateException("Risposta Twproject senza dati del To-Do")
    return toTodoDetails(objectPayload)
  }

  /**
   * Sends the same data block that createTodo builds and discards the reply, so failures show only
   * as exceptions from post.
   */
  suspend fun updateTodo(apiKey: String, id: String, input: TwprojectCreateTodoInput) {
    post(
      apiKey,
      JSONObject()
        .put("command", "update")
        .put("object", "issue")
        .put("id", apiIdentifier(id))
        .put("data", todoData(input)),
    )
  }

  suspend fun deleteTodo(apiKey: String, id: String) {
    post(
      apiKey,
      JSONObject()
        .put("command", "delete")
        .put("object", "issue")
        .put("id", apiIdentifier(id)),
    )
  }

  /**
   * A blank comment returns null with no request, as does a reply whose object text cleans to
   * blank. When the returned object has no id, a time-based id such as "comment-" plus the current
   * milliseconds is used.
   */
  suspend fun addComment(apiKey: String, id: String, comment: String): TwprojectComment? {
    val normalizedComment = comment.trim()
    if (normalizedComment.isBlank()) return null
    val response = post(
      apiKey,
      JSONObject()
        .put("command", "addComment")
        .put("object", "issue")
        .put("id", apiIdentifier(id))
        .put("comment", normalizedComment),
    )
    val objectPayload = response.optJSONObject("object") ?: return null
    return toComment(objectPayload, fallbackId = "comment-${System.currentTimeMillis()}")
  }

  suspend fun loadIssueHistory(apiKey: String, id: String): List<TwprojectHistoryEntry> {
    val response = post(
      apiKey,
      JSONObject()
        .put("command", "getJSONData")
        .put("object", "issueHistory")
        .put("id", apiIdentifier(id)),
    )
    // The history may arrive under data or jsonData, as an array, an object or a scalar.
    // historyOptions sorts out the shape, and a missing key yields an empty list.
    val data = response.opt("data") ?: response.opt("jsonData") ?: return emptyList()
    return historyOptions(data)
  }

  /**
   * Numeric ids are sent as JSON numbers, so "42" becomes 42. "42a", and digits beyond Int range,
   * stay strings.
   */
  private fun apiIdentifier(id: String): Any =
    id.toIntOrNull() ?: id

  /**
   * Subject and description are trimmed. The assignee fields are added only when non-null and go
   * through toInt, so they must hold decimal integer text or a NumberFormatException is thrown.
   */
  private fun todoData(input: TwprojectCreateTodoInput): JSONObject =
    JSONObject()
      .put("subject", input.subject.trim())
      .put("description", input.description.trim())
      .put("taskId", input.taskId)
      .put("statusId", input.statusId)
      .put("gravity", input.gravity)
      .put("shouldCloseByDate", input.shouldCloseByDate)
      .put("estimatedDuration", input.estimatedDurationMillis)
      .put("signalledOnDate", input.signalledOnDate)
      .put("customField1", input.customField1)
      .put("customField2", input.customField2)
      .put("customField3", input.customField3)
      .put("customField4", input.customField4)
      .put("customField5", input.customField5)
      .apply {
        input.assigneeId?.let { put("assigneeId", it.toInt()) }
        input.assignedById?.let { put("assignedById", it.toInt()) }
      }

  /**
   * Each field tries several key spellings in order. The subject falls back to the short
   * description, and the long description falls back to the short one when every longer key is
   * blank.
   */
  private fun toTodoDetails(json: JSONObject): TwprojectTodoDetails {
    val subject = valueText(json, "subject", "title", "name", "summary")
    val description = valueText(json, "description")
    val longDescription = valueText(json, "longDescription", "descriptionText", "details", "notes", "body", "text")
      .ifBlank { description }
    val comments = commentOptions(json)
    // statusId defaults to 9 when the first non-blank status value is not an integer, e.g. "OPEN"
    // gives 9. commentCount is the larger of the reported count and the parsed comments, so a
    // reported 2 with 5 parsed comments gives 5.
    return TwprojectTodoDetails(
      id = valueText(json, "id", "ID", "issueId"),
      subject = cleanTwprojectText(subject.ifBlank { description }),
      description = cleanTwprojectText(longDescription),
      taskId = valueText(json, "taskId", "taskID"),
      taskName = cleanTwprojectText(valueText(json, "taskName", "task", "projectName", "project")),
      taskCode = valueText(json, "taskCode", "projectCode"),
      assigneeId = valueText(json, "assigneeId", "resourceId", "assignedToId"),
      assigneeName = cleanTwprojectText(valueText(json, "assigneeName", "assignee", "resourceName", "assignedTo")),
      assignedById = valueText(json, "assignedById", "assignedByResourceId"),
      assignedByName = cleanTwprojectText(valueText(json, "assignedByName", "assignedBy", "creator")),
      statusId = valueText(json, "statusId", "statusCode", "status", "STATUS").toIntOrNull() ?: 9,
      statusName = valueText(json, "statusName", "statusLabel", "statusDescription", "status", "STATUS"),
      gravity = valueText(json, "gravityId", "gravity", "priorityCode", "severityCode"),
      gravityName = cleanTwprojectText(valueText(json, "gravityName", "priority", "priorityName", "severity", "severityName")),
      shouldCloseBy = valueText(json, "shouldCloseBy", "SHOULDCLOSEBY", "shouldCloseByDate"),
      signalledOn = valueText(json, "signalledOn", "signalledOnDate", "SIGNALLEDON"),
      estimatedDurationMillis = valueText(json, "estimatedDuration", "estimatedDurationMillis").toLongOrNull() ?: 0L,
      customField1 = valueText(json, "customField1", "ISSUE_CUSTOM_FIELD_1"),
      customField2 = valueText(json, "customField2", "ISSUE_CUSTOM_FIELD_2"),
      customField3 = valueText(json, "customField3", "ISSUE_CUSTOM_FIELD_3"),
      customField4 = valueText(json, "customField4", "ISSUE_CUSTOM_FIELD_4"),
      customField5 = valueText(json, "customField5", "ISSUE_CUSTOM_FIELD_5"),
      attachments = attachmentOptions(json),
      comments = comments,
      commentCount = maxOf(
        valueText(json, "commentSize", "commentsCount", "commentCount").toIntOrNull() ?: comments.size,
        comments.size,
      ),
    )
  }

  /**
   * Only the documents array is read. Entries that are not objects are skipped, and an entry with
   * no uid, id or name is dropped.
   */
  private fun attachmentOptions(json: JSONObject): List<TwprojectAttachment> {
    val documents = json.optJSONArray("documents") ?: return emptyList()
    return objects(documents).mapIndexedNotNull { index, document ->
      val uid = valueText(document, "uid", "fileUID")
      val id = valueText(document, "id", "fileId")
      val name = cleanTwprojectText(valueText(document, "name", "fileName", "filename"))
      if (uid.isBlank() && id.isBlank() && name.isBlank()) return@mapIndexedNotNull null
      // A missing id becomes attachment-<index>, where the index counts only object entries. A
      // missing name falls back to the uid, then the id.
      TwprojectAttachment(
        id = id.ifBlank { "attachment-$index" },
        uid = uid,
        name = name.ifBlank { uid.ifBlank { id } },
        mime = valueText(document, "mime", "contentType"),
        url = valueText(document, "url", "downloadUrl", "href"),
      )
    }
  }

  /**
   * The first listed key that holds a non-empty array of objects wins, and later keys are not
   * merged. Only when none does is a single comment object read.
   */
  private fun commentOptions(json: JSONObject): List<TwprojectComment> {
    val arrayKeys = listOf("comments", "commentList", "commentsList", "issueComments")
    val array = arrayKeys.firstNotNullOfOrNull { key ->
      json.optJSONArray(key)?.let(::objects)?.takeIf { it.isNotEmpty() }
    }
    if (array != null) {
      // Fallback ids come from the position in that array. Comments dropped for blank text do not
      // shift the indices of the others.
      return array.mapIndexedNotNull { index, comment ->
        toComment(comment, fallbackId = "comment-$index")
      }
    }
    val singleComment = json.optJSONObject("comment")?.let { toComment(it, fallbackId = "comment-0") }
    return listOfNotNull(singleComment)
  }

  /**
   * Text is cleaned of markup before the blank check, so a comment made only of "<br>" is
   * rejected. The author falls back through name fields down to a raw resource id.
   */
  private fun toComment(json: JSONObject, fallbackId: String): TwprojectComment? {
    val text = cleanTwprojectText(valueText(json, "comment", "text", "message", "description"))
    if (text.isBlank()) return null
    return TwprojectComment(
      id = valueText(json, "id", "commentId").ifBlank { fallbackId },
      comment = text,
      author = cleanTwprojectText(valueText(json, "ownerName", "owner", "creator", "lastModifier", "ownerResourceId")),
      date = valueText(json, "creationDate", "lastModified", "date", "createdAt"),
    )
  }

  /**
   * Walks an unknown history shape recursively and caps the array and key-listing results at 100
   * entries.
   */
  private fun historyOptions(value: Any): List<TwprojectHistoryEntry> {
    when (value) {
      is JSONArray -> {
        val entries = mutableListOf<TwprojectHistoryEntry>()
        for (index in 0 until value.length()) {
          val item = value.opt(index)
          // Each object yields at most one entry. A scalar yields an entry titled Evento with the
          // text as its detail. JSON nulls and nested arrays are skipped.
          when (item) {
            is JSONObject -> entries += historyEntryOptions(item, fallbackId = "history-$index")
            else -> scalarText(item)?.takeIf { it.isNotBlank() }?.let { text ->
              entries += TwprojectHistoryEntry(id = "history-$index", title = "Evento", detail = text, date = "")
            }
          }
          // Stops reading once 100 entries are collected, so later items are not parsed.
          if (entries.size >= 100) break
        }
        return entries.take(100)
      }
      is JSONObject -> {
        // Wrapper keys are tried in order, and the first whose value parses to entries wins. The
        // recursion can pass through several levels, for example data inside history.
        listOf("history", "entries", "items", "objects", "rows", "data").forEach { key ->
          val nested = value.opt(key) ?: return@forEach
          val entries = historyOptions(nested)
          if (entries.isNotEmpty()) return entries
        }
        // If no wrapper holds entries, the object itself is read as one history record.
        val direct = historyEntryOptions(value, fallbackId = "history-0")
        if (direct.isNotEmpty()) return direct

        // As a last resort, each scalar field becomes an entry titled by its key, in alphabetical
        // key order. For example, {"b":"2","a":"1"} gives a then b, with ids history-0 and
        // history-1.
        return value.keys().asSequence().toList().sorted().mapIndexedNotNull { index, key ->
          val text = scalarText(value.opt(key))
          if (text == null) null else TwprojectHistoryEntry(
            id = "history-$index",
            title = key,
            detail = cleanTwprojectText(text),
            date = "",
          )
        }.take(100)
      }
      else -> return emptyList()
    }
  }

  /**
   * Returns one entry if any of action, description or date is present, and an empty list
   * otherwise. This lets callers add the result without a null check.
   */
  private fun historyEntryOptions(json: JSONObject, fallbackId: String): List<TwprojectHistoryEntry> {
    val action = cleanTwprojectText(valueText(json, "action", "event", "type", "label", "field", "name", "statusName"))
    val description = cleanTwprojectText(valueText(json, "message", "description", "value", "newValue", "change", "comment", "to"))
    val date = valueText(json, "date", "timestamp", "creationDate", "lastModified", "when")
    if (action.isBlank() && description.isBlank() && date.isBlank()) return emptyList()
    return listOf(
      TwprojectHistoryEntry(
        id = valueText(json, "id", "historyId").ifBlank { fallbackId },
        title = action.ifBlank { "Evento" },
        detail = description,
        date = date,
      ),
    )
  }

  /**
   * Returns null for JSON null, nested objects and arrays, and text that trims to blank. Any other
   * value becomes its trimmed toString text.
   */
  private fun scalarText(value: Any?): String? =
    when (value) {
      null, JSONObject.NULL, is JSONObject, is JSONArray -> null
      else -> value.toString().trim().ifBlank { null }
    }

  /**
   * Lists first-page issues, up to 300, assigned to the person with one status code, limited to
   * tasks whose status is STATUS_ACTIVE.
   */
  private suspend fun listIssues(apiKey: String, personId: String, status: String): List<TwprojectTodo> {
    val body = JSONObject()
      .put("command", "list")
      .put("object", "issue")
      .put("filters", JSONObject()
        .put("assigneeId", personId)
        .put("status", status)
        .put("taskStatus", "STATUS_ACTIVE"))
      .put("pageSize", 300)
      .put("page", 1)
    // toTodoOption drops records tied to a code or task named start, so the result can be shorter
    // than the page.
    return extractObjects(post(apiKey, body)).mapNotNull(::toTodoOption)
  }

  private suspend fun listTasks(
    apiKey: String,
    personId: String?,
    status: String,
  ): List<TwprojectStartProject> {
    // The code filter is sent as the literal pattern START% together with the requested task
    // status.
    val filters = JSONObject()
      .put("code", "START%")
      .put("status", status)
    // The assignee filter is added only for a non-blank id. A null or blank id lists tasks for
    // every assignee.
    personId?.takeIf { it.isNotBlank() }?.let { filters.put("assigneeId", it) }

    val body = JSONObject()
      .put("command", "list")
      .put("object", "task")
      .put("filters", filters)
      .put("pageSize", 300)
      .put("page", 1)

    return extractObjects(post(apiKey, body)).mapNotNull(::toStartProjectOption)
  }

  private suspend fun post(apiKey: String, payload: JSONObject): JSONObject = withContext(Dispatchers.IO) {
    val cleanKey = apiKey.trim()
    // A blank key throws before any network work.
    if (cleanKey.isBlank()) throw IllegalStateException("Chiave personale Twproject mancante")
    // The payload is copied through its text form before the key is added, so the caller's
    // JSONObject is left unchanged and the key travels in the body.
    val body = JSONObject(payload.toString()).put("APIKey", cleanKey)
    val request = Request.Builder()
      .url(endpoint)
      .header("Accept", "application/json")
      .header("Content-Type", "application/json")
      .post(body.toString().toRequestBody(jsonMediaType))
      .build()
    try {
      client.newCall(request).execute().use { response ->
        val text = response.body?.string().orEmpty()
        // Non-2xx codes throw with the code in the message. The body text read above is not
        // included.
        if (!response.isSuccessful) {
          throw IllegalStateException("Twproject ha risposto con HTTP ${response.code}")
        }
        // A 2xx body that is not a JSON object throws. An object with ok=false throws with the
        // server's message, while a missing ok counts as success.
        runCatching { JSONObject(text) }.getOrElse {
          throw IllegalStateException("Risposta Twproject non valida")
        }.also { json ->
          if (!json.optBoolean("ok", true)) {
            throw IllegalStateException(controllerErrorMessage(json))
          }
        }
      }
    } catch (exception: IOException) {
      // Only IOException is wrapped here. The IllegalStateExceptions thrown inside the try pass
      // through unchanged.
      throw IllegalStateException("Impossibile raggiungere Twproject", exception)
    }
  }

  /**
   * Result arrays are looked up under five keys in order, and an array holding no objects is
   * skipped. For example, {"objects":[], "items":[{…}]} returns the items. If all fail, a single
   * object payload becomes a one-element list.
   */
  private fun extractObjects(response: JSONObject): List<JSONObject> {
    listOf("objects", "items", "results", "rows", "data").forEach { key ->
      val array = response.optJSONArray(key) ?: return@forEach
      val objects = objects(array)
      if (objects.isNotEmpty()) return objects
    }
    val single = response.optJSONObject("object") ?: return emptyList()
    return listOf(single)
  }

  /**
   * A person matches when the code part of displayName equals the expected text ignoring case,
   * e.g. "ab01" matches "AB01 / Some Name". A person also matches when any listed identity field
   * equals it after lowercasing.
   */
  private fun personMatches(person: JSONObject, expected: String): Boolean {
    val normalizedExpected = expected.lowercase(Locale.ROOT)
    val displayParts = displayParts(person)
    if (displayParts?.first?.equals(expected, ignoreCase = true) == true) return true
    val keys = listOf(
      "id",
      "ID",
      "personId",
      "resourceId",
      "code",
      "CODE",
      "cod_ute",
      "codUte",
      "login",
      "loginName",
      "username",
      "userName",
      "name",
    )
    // Each key is compared whole, not by substring. A nested object is compared by its own id,
    // code or name, as valueText reduces it.
    return keys.any { key -> valueText(person, key).lowercase(Locale.ROOT) == normalizedExpected }
  }

  /**
   * People without an id are dropped. Code and name come from the displayName split when both
   * halves exist, and from field fallbacks otherwise. The name ends up as the id when everything
   * else is blank.
   */
  private fun toPersonOption(json: JSONObject): TwprojectPersonOption? {
    val id = valueText(json, "id", "ID", "personId", "resourceId")
    if (id.isBlank()) return null
    val displayParts = displayParts(json)
    val code = displayParts?.first
      ?: valueText(json, "code", "CODE", "cod_ute", "codUte", "login", "loginName", "username", "userName")
    val displayName = cleanTwprojectText(
      displayParts?.second
        ?: valueText(json, "fullName", "name", "label", "description", "loginName", "username").ifBlank { code },
    )
    return TwprojectPersonOption(
      id = id,
      code = code,
      name = displayName.ifBlank { id },
    )
  }

  /**
   * The code falls back to the id fields, so a task with only an id gets that value as both id and
   * code.
   */
  private fun toTaskOption(json: JSONObject): TwprojectTaskOption? {
    val id = valueText(json, "id", "ID", "taskId")
    val code = valueText(json, "code", "CODE", "taskCode", "id", "ID")
    val name = cleanTwprojectText(valueText(json, "name", "description", "title", "subject", "summary"))
    if (id.isBlank() && code.isBlank() && name.isBlank()) return null
    return TwprojectTaskOption(
      id = id,
      code = code,
      name = name.ifBlank { code.ifBlank { id } },
    )
  }

  private fun toTodoOption(json: JSONObject): TwprojectTodo? {
    val status = valueText(json, "status", "STATUS", "statusId", "statusCode")
    val statusName = valueText(json, "statusName", "statusLabel", "statusDescription", "status", "STATUS")
    val code = valueText(json, "code", "CODE", "id", "ID")
    val taskName = cleanTwprojectText(valueText(json, "taskName", "task", "taskCode", "projectName", "project"))
    // Only an exact "start" in any case is dropped. "START-1" is kept.
    if (code.equals("start", ignoreCase = true) || taskName.equals("start", ignoreCase = true)) {
      return null
    }
    // The id falls back to the code field last, so a record with only a code gets it as both id
    // and code.
    return TwprojectTodo(
      id = valueText(json, "id", "ID", "issueId", "code"),
      code = code,
      subject = cleanTwprojectText(valueText(json, "subject", "description", "name", "title", "summary")),
      status = status,
      statusLabel = statusName,
      priority = valueText(json, "gravityName", "priority", "priorityName", "severity", "severityName", "gravity"),
      task = taskName,
      shouldCloseBy = valueText(json, "shouldCloseBy", "SHOULDCLOSEBY"),
      assignedByName = valueText(json, "assignedByName", "ASSIGNEDBYNAME"),
      updatedAt = valueText(json, "lastModified", "lastModifiedDate", "updatedAt", "lastUpdate"),
    )
  }

  /**
   * Uses the same id, code and name rules as toTaskOption. Status prefers code-like fields while
   * statusLabel prefers name fields, and dates are kept as raw text.
   */
  private fun toStartProjectOption(json: JSONObject): TwprojectStartProject? {
    val id = valueText(json, "id", "ID", "taskId")
    val code = valueText(json, "code", "CODE", "taskCode", "id", "ID")
    val name = cleanTwprojectText(valueText(json, "name", "description", "title", "subject", "summary"))
    if (id.isBlank() && code.isBlank() && name.isBlank()) return null
    return TwprojectStartProject(
      id = id,
      code = code,
      name = name.ifBlank { code.ifBlank { id } },
      status = valueText(json, "status", "STATUS", "statusCode", "statusName", "statusId"),
      statusLabel = valueText(json, "statusName", "statusLabel", "statusDescription", "status", "STATUS"),
      assignee = valueText(json, "assigneeName", "assignee", "resourceName", "ownerName"),
      startDate = valueText(json, "startDate", "start", "begin", "dateStart"),
      endDate = valueText(json, "endDate", "ENDDATE", "end"),
      updatedAt = valueText(json, "lastModified", "lastModifiedDate", "updatedAt", "lastUpdate"),
    )
  }

  /**
   * Splits a cleaned displayName such as "AB01 / Some Name" at its first slash into code and name.
   */
  private fun displayParts(json: JSONObject): Pair<String, String>? {
    val displayName = cleanTwprojectText(valueText(json, "displayName"))
    val separatorIndex = displayName.indexOf('/')
    // -1 means no slash and 0 means a leading slash; both give null, as does a blank side like
    // "AB01/".
    if (separatorIndex <= 0) return null
    val code = displayName.substring(0, separatorIndex).trim()
    val name = displayName.substring(separatorIndex + 1).trim()
    if (code.isBlank() || name.isBlank()) return null
    return code to name
  }

  /**
   * Returns the first non-blank trimmed value among the keys, in order. A nested object is reduced
   * to its own id, code, value, name, label or description, recursively. Arrays and nulls count as
   * blank, so the next key is tried. Numbers and booleans come out through toString, e.g. 42 gives
   * "42".
   */
  private fun valueText(json: JSONObject, vararg keys: String): String {
    keys.forEach { key ->
      if (json.has(key)) {
        val value = json.opt(key)
        val text = when (value) {
          null, JSONObject.NULL -> ""
          is JSONObject -> valueText(value, "id", "code", "value", "name", "label", "description")
          is JSONArray -> ""
          else -> value.toString()
        }.trim()
        if (text.isNotBlank()) return text
      }
    }
    return ""
  }

  /**
   * Gathers object entries from both error arrays, errors first, and returns the first non-blank
   * message-like field. String entries are ignored, and a generic text is used when nothing is
   * found.
   */
  private fun controllerErrorMessage(json: JSONObject): String {
    val errors = listOf("errors", "messagesFromController")
      .flatMap { key -> json.optJSONArray(key)?.let(::objects) ?: emptyList() }
    return errors
      .firstNotNullOfOrNull { valueText(it, "message", "error", "label", "title", "name").takeIf(String::isNotBlank) }
      ?: "Twproject ha rifiutato la richiesta"
  }

  /**
   * Non-object elements such as strings or nulls are skipped, so the result can be shorter than
   * the array and positions shift.
   */
  private fun objects(array: JSONArray): List<JSONObject> =
    (0 until array.length()).mapNotNull { index -> array.optJSONObject(index) }

  private fun cleanTwprojectText(value: String): String = value.cleanTwprojectText()
}

/**
 * Tags are replaced by spaces before entities are decoded, so an escaped "&lt;b&gt;" survives as
 * the literal text "<b>". Whitespace is collapsed last.
 */
fun String.cleanTwprojectText(): String =
  this
      .replace(Regex("<br\\s*/?>", RegexOption.IGNORE_CASE), " ")
      .replace(Regex("</(p|div|li|tr|h[1-6])>", RegexOption.IGNORE_CASE), " ")
      .replace(Regex("<[^>]+>"), " ")
      .replace("&nbsp;", " ", ignoreCase = true)
      .replace("&amp;", "&", ignoreCase = true)
      .replace("&lt;", "<", ignoreCase = true)
      .replace("&gt;", ">", ignoreCase = true)
      .replace("&quot;", "\"", ignoreCase = true)
      .replace("&#39;", "'")
      .replace(Regex("\\s+"), " ")
      .trim()

/**
 * A label for a raw Twproject status when no label came with it: "STATUS_ACTIVE" gives "Active".
 */
fun String.formatTwprojectStatus(): String =
  trim()
    .removePrefix("STATUS_")
    .replace('_', ' ')
    .lowercase(Locale.ROOT)
    .replaceFirstChar { it.titlecase(Locale.ROOT) }
