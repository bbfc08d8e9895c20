/*
 * Downloads a script as text from the base address plus the given hash and ".js", on the IO
 * dispatcher, returning null on any IOException.
 */
package de.jalrovik.easytracking

import java.io.IOException
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RemoteJSProvider(private val hash: String): JSProvider {
    private val baseUrl = "https://scripts.example/"

    override suspend fun requestJS(): String? = withContext(Dispatchers.IO) {
        return@withContext try {
            URL("$baseUrl$hash.js").readText()
        } catch (e: IOException) {
            null
        }
    }
}
