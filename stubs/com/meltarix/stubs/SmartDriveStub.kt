package com.meltarix.stubs

import com.sun.net.httpserver.HttpExchange
import java.net.URLConnection
import java.net.URLDecoder
import org.json.JSONArray
import org.json.JSONObject

/**
 * Stand-in for the RestFS ("SmartDrive") cloud storage, holding each signed-in user's folders and
 * files (401 without a known access token). The folder "ROOT" is always there.
 * - POST /smartdrive/_set/<user> puts in {"resources": [{"id", "name", "parentId", "type":
 *   "container"|"file", "mimeType", "content" (text), "malware", "created"}]}, in place of what
 *   the user held.
 * - GET /smartdrive/resources/<id>/children lists a folder: {"resources": [...]} without contents.
 * - GET /smartdrive/resources/<id>/content answers a file's content.
 * - PUT /smartdrive/resources/<folder id>/children/<name>?overwrite= stores a file; a file of that
 *   name is replaced only with overwrite=true, else 409.
 * - GET /smartdrive/resources/<id>/share answers the resource's link share ({"shareHash",
 *   "writable", "expiration" (-1 for none), "pinProtected"}), as put in under "share" with its
 *   "pin"; POST creates one (not writable, no expiry, no PIN) unless there is one.
 * - POST /smartdrive/operations runs {"type": "move", "resourceIds", "targetId"} or {"type":
 *   "rename", "resourceId", "name"}.
 * - GET /smartdrive/resources/<id>/thumbnail answers a file's content as its thumbnail, without a
 *   token, as image addresses are fetched.
 * An unknown resource or folder answers 404, a name taken in the folder 409.
 */
internal object SmartDriveStub {

    private val users = mutableMapOf<String, MutableMap<String, JSONObject>>()
    private var nextId = 1

    fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.rawPath.removePrefix("/smartdrive/").split('/').map { URLDecoder.decode(it, "UTF-8") }
        synchronized(this) {
            if (path[0] == "_set") {
                val resources = JSONObject(StubServers.body(exchange)).getJSONArray("resources")
                users[path[1]] = (0 until resources.length()).map { resources.getJSONObject(it) }.associateBy { it.getString("id") }.toMutableMap()
                return StubServers.respond(exchange, 204)
            }
            if (path.size == 3 && path[0] == "resources" && path[2] == "thumbnail") {
                val media = users.values.firstNotNullOfOrNull { it[path[1]] } ?: return StubServers.respond(exchange, 404)
                return StubServers.respond(exchange, 200, media.optString("content"), media.optString("mimeType"))
            }
            val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
            val user = token?.let(SignInStub::userForToken) ?: return StubServers.respond(exchange, 401)
            val held = users.getOrPut(user) { mutableMapOf() }
            fun isFolder(id: String) = id == "ROOT" || held[id]?.optString("type") == "container"
            fun nameTaken(folder: String, name: String) = held.values.any { it.optString("parentId") == folder && it.optString("name") == name }
            when {
                exchange.requestMethod == "GET" && path.size == 3 && path[0] == "resources" && path[2] == "children" -> {
                    if (!isFolder(path[1])) return StubServers.respond(exchange, 404)
                    val children = held.values.filter { it.optString("parentId") == path[1] }.map { JSONObject(it.toString()).apply { remove("content") } }
                    StubServers.respond(exchange, 200, JSONObject().put("resources", JSONArray(children)).toString())
                }
                exchange.requestMethod == "GET" && path.size == 3 && path[0] == "resources" && path[2] == "content" -> {
                    val file = held[path[1]]?.takeIf { it.optString("type") == "file" } ?: return StubServers.respond(exchange, 404)
                    StubServers.respond(exchange, 200, file.optString("content"), file.optString("mimeType", "application/octet-stream"))
                }
                path.size == 3 && path[0] == "resources" && path[2] == "share" -> {
                    val resource = held[path[1]] ?: return StubServers.respond(exchange, 404)
                    if (exchange.requestMethod == "POST" && !resource.has("share")) {
                        resource.put("share", JSONObject().put("shareHash", "share" + nextId++).put("writable", false).put("expiration", -1))
                    }
                    val share = resource.optJSONObject("share") ?: return StubServers.respond(exchange, 404)
                    val answer = JSONObject(share.toString()).put("pinProtected", share.has("pin")).apply { remove("pin") }
                    StubServers.respond(exchange, if (exchange.requestMethod == "POST") 201 else 200, answer.toString())
                }
                exchange.requestMethod == "PUT" && path.size == 4 && path[0] == "resources" && path[2] == "children" -> {
                    val (folder, name) = path[1] to path[3]
                    val overwrite = StubServers.params(exchange.requestURI.rawQuery)["overwrite"] == "true"
                    val content = StubServers.body(exchange)
                    val existing = held.values.firstOrNull { it.optString("parentId") == folder && it.optString("name") == name }
                    when {
                        !isFolder(folder) -> StubServers.respond(exchange, 404)
                        existing != null && !overwrite -> StubServers.respond(exchange, 409)
                        else -> {
                            val id = existing?.getString("id") ?: "id" + nextId++
                            held[id] = JSONObject().put("id", id).put("name", name).put("parentId", folder).put("type", "file")
                                .put("mimeType", URLConnection.guessContentTypeFromName(name)).put("content", content)
                                .put("created", System.currentTimeMillis())
                            StubServers.respond(exchange, 201)
                        }
                    }
                }
                exchange.requestMethod == "POST" && path == listOf("operations") -> {
                    val operation = JSONObject(StubServers.body(exchange))
                    when (operation.optString("type")) {
                        "move" -> {
                            val ids = operation.getJSONArray("resourceIds").let { ids -> (0 until ids.length()).map { ids.getString(it) } }
                            val target = operation.getString("targetId")
                            when {
                                !isFolder(target) || ids.any { it !in held } -> StubServers.respond(exchange, 404)
                                ids.any { nameTaken(target, held.getValue(it).getString("name")) } -> StubServers.respond(exchange, 409)
                                else -> {
                                    ids.forEach { held.getValue(it).put("parentId", target) }
                                    StubServers.respond(exchange, 204)
                                }
                            }
                        }
                        "rename" -> {
                            val resource = held[operation.getString("resourceId")] ?: return StubServers.respond(exchange, 404)
                            val name = operation.getString("name")
                            if (nameTaken(resource.getString("parentId"), name)) return StubServers.respond(exchange, 409)
                            resource.put("name", name)
                            StubServers.respond(exchange, 204)
                        }
                        else -> StubServers.respond(exchange, 400)
                    }
                }
                else -> StubServers.respond(exchange, 404)
            }
        }
    }
}
