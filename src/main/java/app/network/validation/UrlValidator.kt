/*
 * Checks whether a URL answers. File URLs pass at once, and other URLs get a HEAD request whose
 * status code decides the result. A 200 returns true, and a 403 or 404 throws ValidationException.
 * Other codes, malformed URLs and I/O errors return false, and the finally block disconnects any
 * opened connection.
 */
package app.network.validation

import android.webkit.URLUtil
import com.snap.adkit.internal.Vq
import java.io.IOException
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL

object UrlValidator {

    // File URLs are accepted as they are; other URLs are checked with a HEAD request.
    @Throws(ValidationException::class)
    fun isReachable(urlString: String): Boolean {
        if (URLUtil.isFileUrl(urlString)) return true

        // Starting at false means any caught exception makes the method return false.
        var isValid = false
        var connection: HttpURLConnection? = null
        try {
            connection = URL(urlString).openConnection() as HttpURLConnection
            connection.requestMethod = "HEAD"
            var reachable = true
            val responseCode = connection.responseCode
            if (responseCode != HttpURLConnection.HTTP_OK) {
                if (responseCode == HttpURLConnection.HTTP_FORBIDDEN ||
                    responseCode == HttpURLConnection.HTTP_NOT_FOUND
                ) {
                    // If forbidden or not found, throw an exception
                    throw ValidationException("Validation failed with code $responseCode")
                }
                reachable = false
            }
            // For example, a 500 sets reachable to false, so the method returns false rather than
            // throwing.
            isValid = reachable
            connection.inputStream.close()
        } catch (e: MalformedURLException) {
            if (Vq.b.a()) {
                e.printStackTrace()
            }
        } catch (e: IOException) {
            if (Vq.b.a()) {
                e.printStackTrace()
            }
        } finally {
            // This runs on every exit path, including the ValidationException throw, so the
            // connection is not left open.
            connection?.disconnect()
        }
        return isValid
    }
}
