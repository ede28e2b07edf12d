package app.di

import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.json.JSONObject

/**
 * Interceptor that retries a failed exchange up to three times and turns unsuccessful
 * responses into an [IOException] carrying the server's error message.
 *
 * The interceptor will:
 * 1. Return the response as soon as it is successful
 * 2. Extract the message from the body of an unsuccessful response and throw it at once, since
 *    the server has answered and the request may have taken effect
 * 3. Retry when no response came back
 * 4. After the last attempt, throw an IOException with the last error message
 */
class ErrorMessageInterceptor : Interceptor {

    /**
     * Each attempt calls proceed again with the same request, so a request that gets no response
     * is sent up to three times. Any response is final: a successful one is returned, another one's
     * message is thrown.
     */
    override fun intercept(chain: Interceptor.Chain): Response {

        var response: Response? = null
        var attempt = 0
        val maxAttempts = 3

        // A failed exchange counts as a failed attempt; on the third one its message is thrown again
        // in a new IOException. The IOException thrown for an unsuccessful status ends the loop.
        while (attempt < maxAttempts) {
            try {
                // close previous response body if exists to avoid leaks
                response?.close()

                val newRequest = chain.request()
                response = chain.proceed(newRequest)

                if (response.isSuccessful) return response

                val extractedMessage = extractErrorMessage(response)
                throw IOException(extractedMessage)

            } catch (e: Exception) {
                attempt++
                if (attempt >= maxAttempts || response?.isSuccessful == false) {
                    response?.close()
                    throw IOException(e.message ?: "We’re experiencing an issue on our end.")
                }
            }
        }

        // The loop always returns or throws, so this line is reached only if maxAttempts is zero
        // or less.
        throw IOException("We’re experiencing an issue on our end.")
    }

    companion object {
        private fun extractErrorMessage(response: Response): String {
            // Reading the body with string() consumes it. A missing body, or JSON without a
            // "message" field, gives "Unknown error occurred".
            val body = response.body?.string() ?: return "Unknown error occurred"
            return try {
                JSONObject(body).optString("message", "Unknown error occurred")
            } catch (e: Exception) {
                "Unable to parse server error message"
            } finally {
                // Rebuilds the response around the already read body; the result is not used
                response.newBuilder()
                    .body(body.toResponseBody(response.body?.contentType()))
                    .build()
            }
        }
    }

}
