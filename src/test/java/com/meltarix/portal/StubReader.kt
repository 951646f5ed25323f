package com.meltarix.portal

import com.meltarix.stubs.StubServers
import java.net.HttpURLConnection
import java.net.URL

/**
 * Reads what a stand-in server in stubs/ has received, and puts in what it is to hold.
 */
object StubReader {

    /**
     * Loopback, on the port StubServers listens on.
     */
    fun read(path: String): String = URL("http://127.0.0.1:${StubServers.PORT}$path").readText()

    /**
     * Posts [body] to [path] and answers the response code.
     */
    fun post(path: String, body: String): Int {
        val connection = URL("http://127.0.0.1:${StubServers.PORT}$path").openConnection() as HttpURLConnection
        // doOutput must be set before the stream opens. Reading responseCode completes the
        // request.
        connection.requestMethod = "POST"
        connection.doOutput = true
        // toByteArray encodes as UTF-8.
        connection.outputStream.use { it.write(body.toByteArray()) }
        return connection.responseCode
    }

    /**
     * Reads [path] until [condition] holds, for at most thirty seconds.
     */
    fun awaitRead(path: String, condition: (String) -> Boolean): String {
        val end = System.currentTimeMillis() + 30_000
        var answer = read(path)
        // Returns the last answer even when the condition never held, so the caller's assertion
        // reports it.
        while (!condition(answer) && System.currentTimeMillis() < end) {
            Thread.sleep(50)
            answer = read(path)
        }
        return answer
    }
}
