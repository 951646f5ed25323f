package com.meltarix.portal

import com.meltarix.stubs.StubServers
import java.net.URL

/**
 * Reads what a stand-in server in stubs/ has received.
 */
object StubReader {

    fun read(path: String): String = URL("http://127.0.0.1:${StubServers.PORT}$path").readText()

    /**
     * Reads [path] until [condition] holds, for at most five seconds.
     */
    fun awaitRead(path: String, condition: (String) -> Boolean): String {
        val end = System.currentTimeMillis() + 5000
        var answer = read(path)
        while (!condition(answer) && System.currentTimeMillis() < end) {
            Thread.sleep(50)
            answer = read(path)
        }
        return answer
    }
}
