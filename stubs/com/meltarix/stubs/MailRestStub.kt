package com.meltarix.stubs

import com.sun.net.httpserver.HttpExchange
import org.json.JSONArray
import org.json.JSONObject

/**
 * Stand-in for the mail REST service, under /mailrest/. It answers an access token that the
 * sign-in stand-in issued from the mailbox of that token's user:
 * - POST /mailrest/_set/<user> puts the user's mailbox in: {"folders": [{"id", "name", "type"}],
 *   "virtualFolders": [{"id", "name", "type"}], "mails": [header]}. A folder's type is its special
 *   folder key (INBOX, DRAFTS, ARCHIV, OUTBOX, SENT, SPAM, TRASH) or DEFAULT; a header is the
 *   service's message header JSON (its attribute names its folder, internal date and virtual
 *   folders) with the mail's HTML as "body". An empty mailbox takes the user's away: calls are
 *   then refused (401).
 * - GET /mailrest/_received/<user> lists the paths and queries the user's calls asked, oldest first.
 * - POST /mailrest/_draftfailure/<user> {"code", "status"} makes the user's draft uploads fail with
 *   that code (and the status as X-UI-Enhanced-Status); an empty body lets them through again.
 * - GET folders: the folder list with the special folders' names; GET folders/<id>/mails and
 *   virtualfolders/<id>/mails: a page of headers, newest first (amount, after, before, ids);
 *   GET …/mails/ids: the ids (after, amount); POST search: the headers of "mail.id.in:" ids by
 *   folder; GET mails/<id>/body: the HTML. Lists answer with an ETag and 304 to If-None-Match.
 */
internal object MailRestStub {

    private val mailboxes = mutableMapOf<String, JSONObject>()
    private val received = mutableMapOf<String, JSONArray>()
    private val draftFailures = mutableMapOf<String, JSONObject>()
    private var nextDraftUid = 1

    fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.rawPath.removePrefix("/mailrest/")
        synchronized(this) {
            when {
                path.startsWith("_set/") -> {
                    val mailbox = StubServers.body(exchange)
                    val user = path.removePrefix("_set/")
                    if (mailbox.isBlank()) mailboxes.remove(user) else mailboxes[user] = JSONObject(mailbox)
                    StubServers.respond(exchange, 204)
                }
                path.startsWith("_draftfailure/") -> {
                    val failure = StubServers.body(exchange)
                    val user = path.removePrefix("_draftfailure/")
                    if (failure.isBlank()) draftFailures.remove(user) else draftFailures[user] = JSONObject(failure)
                    StubServers.respond(exchange, 204)
                }
                path.startsWith("_received/") ->
                    StubServers.respond(exchange, 200, (received[path.removePrefix("_received/")] ?: JSONArray()).toString())
                else -> {
                    val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
                    val user = token?.let(SignInStub::userForToken) ?: return StubServers.respond(exchange, 401)
                    received.getOrPut(user) { JSONArray() }.put(path + (exchange.requestURI.rawQuery?.let { "?$it" } ?: ""))
                    val mailbox = mailboxes[user] ?: return StubServers.respond(exchange, 401)
                    val segments = path.split('/').map { java.net.URLDecoder.decode(it, "UTF-8") }
                    if (segments[0] == "drafts") drafts(exchange, mailbox, segments, draftFailures[user]) else answer(exchange, mailbox, segments)
                }
            }
        }
    }

    private fun answer(exchange: HttpExchange, mailbox: JSONObject, path: List<String>) {
        val params = StubServers.params(exchange.requestURI.rawQuery)
        val mails = mailbox.optJSONArray("mails").objects()
        when {
            path == listOf("folders") -> list(exchange, folderList(mailbox, mails))
            path.size >= 3 && path[0] in listOf("folders", "virtualfolders") && path[2] == "mails" -> {
                val inFolder = mails.filter { mail ->
                    val attribute = mail.getJSONObject("attribute")
                    if (path[0] == "folders") attribute.optString("folderIdentifier") == path[1]
                    else attribute.optJSONArray("virtualFolderIdentifiers").strings().contains(path[1])
                }.sortedByDescending { it.getJSONObject("attribute").getLong("internalDate") }
                val ids = params["ids"]?.split(',')
                val page = inFolder
                    .filter { ids == null || it.getString("mailURI") in ids }
                    .filter { mail -> params["after"]?.let { mail.date() >= it.toLong() } ?: true }
                    .filter { mail -> params["before"]?.let { mail.date() < it.toLong() } ?: true }
                    .take(params["amount"]?.toInt() ?: Int.MAX_VALUE)
                if (path.getOrNull(3) == "ids") {
                    StubServers.respond(exchange, 200, JSONObject().put("ids", JSONArray(page.map { it.getString("mailURI") })).toString())
                } else {
                    list(exchange, JSONObject().put("totalCount", inFolder.size).put("mails", JSONArray(page.map(::header))), tag = inFolder.toString())
                }
            }
            path == listOf("search") -> {
                val ids = JSONObject(StubServers.body(exchange)).getJSONArray("queries").objects()
                    .flatMap { it.getJSONArray("filterTerms").strings() }
                    .filter { it.startsWith("mail.id.in:") }
                    .flatMap { it.removePrefix("mail.id.in:").split(',') }
                val found = JSONObject()
                mails.filter { it.getString("mailURI") in ids }.forEach {
                    val folder = it.getJSONObject("attribute").getString("folderIdentifier")
                    (found.optJSONArray(folder) ?: JSONArray().also { array -> found.put(folder, array) }).put(header(it))
                }
                StubServers.respond(exchange, 200, found.toString())
            }
            path.size == 3 && path[0] == "mails" && path[2] == "body" ->
                mails.firstOrNull { it.getString("mailURI") == path[1] }
                    ?.let { StubServers.respond(exchange, 200, it.optString("body"), "text/html") }
                    ?: StubServers.respond(exchange, 404)
            else -> StubServers.respond(exchange, 404)
        }
    }

    private fun drafts(exchange: HttpExchange, mailbox: JSONObject, path: List<String>, failure: JSONObject?) {
        val drafts = mailbox.optJSONArray("drafts") ?: JSONArray().also { mailbox.put("drafts", it) }
        val index = (0 until drafts.length()).firstOrNull { drafts.getJSONObject(it).getJSONObject("attributes").getString("mailIdentifier") == path.getOrNull(1) }
        val draft = index?.let(drafts::getJSONObject)
        val uploading = exchange.requestMethod == "PUT" || (exchange.requestMethod == "POST" && path.size == 1)
        when {
            uploading && failure != null -> {
                failure.optString("status").takeIf { it.isNotEmpty() }?.let { exchange.responseHeaders.set("X-UI-Enhanced-Status", it) }
                StubServers.respond(exchange, failure.getInt("code"))
            }
            uploading -> {
                if (exchange.requestMethod == "PUT") index?.let(drafts::remove) ?: return StubServers.respond(exchange, 404)
                val upload = JSONObject(StubServers.body(exchange))
                val uid = "draft${nextDraftUid++}"
                val attachments = upload.optJSONArray("attachments").objects().mapIndexed { i, attachment ->
                    JSONObject().put("name", attachment.opt("name")).put("contentType", attachment.opt("contentType"))
                        .put("size", attachment.optLong("size")).put("uri", "../../Mail/$uid/attachments/$i")
                }
                val stored = JSONObject().put("mailHeader", upload.getJSONObject("mailHeader")).put("body", upload.optString("body"))
                    .put("attributes", JSONObject().put("mailIdentifier", uid).put("size", upload.optString("body").length))
                    .put("attachments", JSONObject().put("attachment", JSONArray(attachments)))
                drafts.put(stored)
                exchange.responseHeaders.set("Location", "http://127.0.0.1:${StubServers.PORT}/mailrest/Mail/$uid")
                StubServers.respond(exchange, 201, header(stored).toString())
            }
            path == listOf("drafts", "delete") -> {
                val uids = JSONObject(StubServers.body(exchange)).getJSONArray("mailURIs").strings().map { it.removePrefix("../../Mail/") }
                val deleted = JSONObject()
                drafts.objects().filter { it.getJSONObject("attributes").getString("mailIdentifier") in uids }.forEach {
                    val uid = it.getJSONObject("attributes").getString("mailIdentifier")
                    drafts.remove(drafts.objects().indexOf(it))
                    deleted.put(uid, 200)
                }
                StubServers.respond(exchange, 200, deleted.toString())
            }
            path.size == 1 -> StubServers.respond(exchange, 200, JSONArray(drafts.objects().map(::header)).toString())
            draft == null -> StubServers.respond(exchange, 404)
            path.size == 2 -> StubServers.respond(exchange, 200, header(draft).toString())
            path[2] == "body" -> StubServers.respond(exchange, 200, draft.optString("body"), "text/html")
            else -> StubServers.respond(exchange, 200, preview(draft.optString("body")), "text/plain")
        }
    }

    /** A draft's preview: its body's text (tags removed, whitespace runs made one space), first 100 characters. */
    private fun preview(body: String) = body.replace(Regex("<[^>]*>"), "").replace(Regex("\\s+"), " ").trim().take(100)

    /**
     * Answers [json] with its ETag, or 304 when the request names that ETag. The ETag follows
     * [tag] (by default the answer), so an unchanged folder keeps its ETag.
     */
    private fun list(exchange: HttpExchange, json: JSONObject, tag: String = json.toString()) {
        val etag = "\"${Integer.toHexString(tag.hashCode())}\""
        exchange.responseHeaders.set("ETag", etag)
        if (exchange.requestHeaders.getFirst("If-None-Match") == etag) {
            StubServers.respond(exchange, 304)
        } else {
            StubServers.respond(exchange, 200, json.toString())
        }
    }

    private fun folderList(mailbox: JSONObject, mails: List<JSONObject>): JSONObject {
        val folders = JSONArray()
        val specialFolders = JSONObject()
        mailbox.optJSONArray("folders").objects().forEach { folder ->
            val id = folder.getString("id")
            val type = folder.optString("type", "DEFAULT")
            if (type != "DEFAULT") specialFolders.put(type, folder.getString("name"))
            val count = mails.count { it.getJSONObject("attribute").optString("folderIdentifier") == id }
            folders.put(
                JSONObject().put("folderIdentifier", id).put("folderPath", folder.optString("path", id))
                    .put("attribute", JSONObject().put("folderName", folder.getString("name")).put("folderType", type))
                    .put("quota", JSONObject().put("totalMessages", count)),
            )
        }
        mailbox.optJSONArray("virtualFolders").objects().forEach { folder ->
            val id = folder.getString("id")
            folders.put(
                JSONObject().put("virtualFolderIdentifier", id)
                    .put("attribute", JSONObject().put("folderName", folder.getString("name")).put("folderType", folder.getString("type")))
                    .put("links", JSONObject().put("mails", JSONObject().put("href", "virtualfolders/$id/mails"))),
            )
        }
        // The list's ETag covers the folders, not their counts.
        return JSONObject().put("folders", folders).put("specialFolders", specialFolders)
    }

    private fun header(mail: JSONObject) = JSONObject(mail.toString()).apply { remove("body") }

    private fun JSONObject.date() = getJSONObject("attribute").getLong("internalDate")

    private fun JSONArray?.objects(): List<JSONObject> = if (this == null) emptyList() else (0 until length()).map { getJSONObject(it) }

    private fun JSONArray?.strings(): List<String> = if (this == null) emptyList() else (0 until length()).map { getString(it) }
}
