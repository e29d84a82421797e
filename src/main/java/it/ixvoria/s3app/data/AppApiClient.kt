/*
 * Talks JSON to the portal over OkHttp and keeps the login cookies in memory. Every public call
 * goes through execute, which builds the URL with url(), attaches a JSON body except on GET and
 * HEAD, runs the call on the IO dispatcher, and turns non-2xx replies into PortalHttpException and
 * I/O failures into IllegalStateException. request parses the reply text into a JSONObject or
 * JSONArray, while download streams the reply into a file. The cookie jar fills the shared cookie
 * map from every response and reads from it for every request. So cookies set by one reply are
 * sent with later matching requests until clearSession.
 */
package it.ixvoria.s3app.data

import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONObject

/**
 * A non-2xx reply of the portal. The message is the server's "error" text, else its "message",
 * else "HTTP <code>".
 */
class PortalHttpException(val code: Int, message: String) : IllegalStateException(message)

/**
 * The portal's HTTP client. The session is the cookies the portal sets at login, held in memory
 * only; clearSession drops them.
 */
class AppApiClient(private val baseUrl: String) {
    /**
     * Sent as the Content-Type of every request body that execute builds.
     */
    private val jsonMediaType = "application/json; charset=utf-8".toMediaType()
    /**
     * Keyed by cookie name only, so a later cookie with the same name replaces the earlier one,
     * whatever its domain or path. Every access synchronizes on this map, because OkHttp calls the
     * jar from its own worker threads.
     */
    private val cookies = linkedMapOf<String, Cookie>()

    private val client = OkHttpClient.Builder()
        .cookieJar(object : CookieJar {
            override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) = synchronized(this@AppApiClient.cookies) {
                cookies.forEach { this@AppApiClient.cookies[it.name] = it }
            }

            // Expired cookies stay in the map but are not sent. matches checks the cookie's
            // domain, path and secure flag against the URL.
            override fun loadForRequest(url: HttpUrl): List<Cookie> = synchronized(cookies) {
                cookies.values.filter { it.expiresAt > System.currentTimeMillis() && it.matches(url) }
            }
        })
        .build()

    /**
     * These casts assume an object reply; an array body would make them throw ClassCastException.
     */
    suspend fun get(path: String, query: Map<String, String> = emptyMap()): JSONObject =
        request("GET", path, query) as JSONObject

    suspend fun post(path: String, body: JSONObject = JSONObject()): JSONObject =
        request("POST", path, body = body) as JSONObject

    suspend fun put(path: String, body: JSONObject): JSONObject =
        request("PUT", path, body = body) as JSONObject

    suspend fun delete(path: String): JSONObject =
        request("DELETE", path) as JSONObject

    /**
     * Sends one request and returns the parsed reply: a JSONObject, or a JSONArray when the body is
     * an array. An empty body gives an empty JSONObject. GET and HEAD carry no body.
     */
    suspend fun request(
        method: String,
        path: String,
        query: Map<String, String> = emptyMap(),
        body: JSONObject? = null,
    ): Any = execute(method, path, query, body) { response ->
        val text = response.body?.string().orEmpty().trim()
        // Text starting with "[" is parsed as an array and anything else as an object, so a
        // non-JSON body throws JSONException.
        when {
            text.isEmpty() -> JSONObject()
            text.startsWith("[") -> JSONArray(text)
            else -> JSONObject(text)
        }
    }

    /**
     * Downloads to dir. The file name comes from Content-Disposition, else fallbackName; the MIME
     * type from Content-Type, else from the name's extension.
     */
    suspend fun download(path: String, query: Map<String, String>, dir: File, fallbackName: String): Pair<File, String> =
        execute("GET", path, query, null) { response ->
            val disposition = response.header("Content-Disposition").orEmpty()
            // Example: attachment; filename="report 1.pdf" gives report 1.pdf. A missing or blank
            // name gives fallbackName, and slashes and backslashes become underscores so the file
            // stays inside dir.
            val name = Regex("filename=\"?([^\";]+)\"?", RegexOption.IGNORE_CASE)
                .find(disposition)?.groupValues?.get(1)?.trim()
                .orEmpty().ifBlank { fallbackName }
                .replace(Regex("[/\\\\]"), "_")
            // mkdirs creates the directory on first use, and an existing file with the same name
            // is overwritten.
            val file = File(dir.apply { mkdirs() }, name)
            response.body?.byteStream()?.use { input -> file.outputStream().use { input.copyTo(it) } }
            // Parameters are dropped, so text/plain; charset=utf-8 gives text/plain. The extension
            // lookup uses the lower-cased extension, and unknown types end as
            // application/octet-stream.
            val mimeType = response.header("Content-Type")?.substringBefore(';')?.trim()?.takeIf { it.isNotBlank() }
                ?: android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension.lowercase())
                ?: "application/octet-stream"
            file to mimeType
        }

    /** The portal cookies held now, by name. */
    fun sessionCookieSnapshot(): Map<String, String> =
        synchronized(cookies) { cookies.values.associate { it.name to it.value } }

    /**
     * Later requests carry no cookies until the portal sets new ones.
     */
    fun clearSession() {
        synchronized(cookies) { cookies.clear() }
    }

    /** An absolute URL is taken as is; a path is joined to the base URL, keeping the base's own path. */
    fun url(path: String): HttpUrl =
        path.toHttpUrlOrNull() ?: (baseUrl.trimEnd('/') + "/" + path.trimStart('/')).toHttpUrl()

    /**
     * Runs on the IO dispatcher because execute() blocks the thread until the reply arrives.
     */
    private suspend fun <T> execute(
        method: String,
        path: String,
        query: Map<String, String>,
        body: JSONObject?,
        read: (Response) -> T,
    ): T = withContext(Dispatchers.IO) {
        val verb = method.uppercase()
        // addQueryParameter encodes each key and value and appends them after any query the path
        // already has.
        val url = url(path).newBuilder().apply { query.forEach { (key, value) -> addQueryParameter(key, value) } }.build()
        // Every method except GET and HEAD sends a body, "{}" when none is given; a DELETE, for
        // example, carries an empty object.
        val requestBody = if (verb == "GET" || verb == "HEAD") null else (body ?: JSONObject()).toString().toRequestBody(jsonMediaType)
        val request = Request.Builder()
            .url(url)
            .header("Accept", "application/json")
            .method(verb, requestBody)
            .build()
        try {
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) {
                    // A non-JSON error body gives null here. Example: a 403 with
                    // {"error":"Forbidden"} gives the message Forbidden, while an HTML error page
                    // gives HTTP 403.
                    val error = runCatching { JSONObject(response.body?.string().orEmpty()) }.getOrNull()
                    val message = error?.lossyString("error").orEmpty()
                        .ifBlank { error?.lossyString("message").orEmpty() }
                        .ifBlank { "HTTP ${response.code}" }
                    throw PortalHttpException(response.code, message)
                }
                // read runs inside use, so the body is consumed before the response is closed.
                read(response)
            }
        } catch (exception: IOException) {
            // PortalHttpException is not an IOException, so it passes through unchanged.
            // IOExceptions from connecting, reading the body or writing a downloaded file all
            // become this exception.
            throw IllegalStateException("Impossibile raggiungere il portale", exception)
        }
    }
}
