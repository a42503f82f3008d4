/*
 * Turns a JPEG photo and a prompt into a DetectionResult with a single HTTP POST to the Messages
 * API. detect builds the request JSON, with the image as a base64 block ahead of the text block,
 * and runs the call on the IO dispatcher. post returns the raw reply body, and parse reduces it to
 * the verdict object. Connection, timeout and status failures in post, and any reading failure in
 * parse, leave as DetectionError. The endpoint and key are read from AnthropicConfig on each call,
 * so a setting changed before a scan applies to that scan.
 */
package com.daldenix.sgdetector.network

import com.daldenix.sgdetector.data.DetectionResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URL
import java.net.UnknownHostException
import java.util.Base64

/**
 * Sends a photo and the detection prompt to the Claude Messages API and reads the verdict JSON
 * from the reply. Failures are thrown as [DetectionError].
 */
class ClaudeVisionClient(private val readTimeoutMs: Int = AnthropicConfig.READ_TIMEOUT_MS) {

    /**
     * Runs on Dispatchers.IO because post blocks on the socket. The caller's coroutine suspends
     * instead of its thread. media_type is always image/jpeg, so imageData must hold JPEG bytes.
     */
    suspend fun detect(imageData: ByteArray, prompt: String): DetectionResult = withContext(Dispatchers.IO) {
        val image = JSONObject().put("type", "image").put(
            "source",
            JSONObject().put("type", "base64").put("media_type", "image/jpeg")
                .put("data", Base64.getEncoder().encodeToString(imageData)),
        )
        val text = JSONObject().put("type", "text").put("text", prompt)
        // The request is one user message with two content blocks, the image first and then the
        // prompt. max_tokens caps the reply, so a verdict cut off before its closing brace ends as
        // Failed in parse.
        val body = JSONObject()
            .put("model", AnthropicConfig.MODEL)
            .put("max_tokens", AnthropicConfig.MAX_TOKENS)
            .put("messages", JSONArray().put(
                JSONObject().put("role", "user").put("content", JSONArray().put(image).put(text))))
        parse(post(body.toString()))
    }

    private fun post(body: String): String {
        val connection = URL(AnthropicConfig.endpoint.trimEnd('/') + "/v1/messages")
            .openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.connectTimeout = AnthropicConfig.CONNECT_TIMEOUT_MS
            connection.readTimeout = readTimeoutMs
            // apiKey is an empty string when neither the property nor the environment variable is
            // set, and the header is sent anyway.
            connection.setRequestProperty("x-api-key", AnthropicConfig.apiKey)
            connection.setRequestProperty("anthropic-version", AnthropicConfig.API_VERSION)
            connection.setRequestProperty("content-type", "application/json")
            // use closes the output stream, which ends the request body before responseCode waits
            // for the reply.
            connection.outputStream.use { it.write(body.toByteArray()) }
            val status = connection.responseCode
            // DetectionError is not an IOException, so these throws pass the catch clauses below
            // unchanged. 429 is tested first so that it does not fall into the generic status
            // check.
            if (status == 429) throw DetectionError.RateLimited()
            if (status !in 200..299) throw DetectionError.Failed("The API answered HTTP $status")
            // The body is read only on a 2xx status. Error bodies are never read.
            return connection.inputStream.bufferedReader().use { it.readText() }
        } catch (e: UnknownHostException) {
            // UnknownHostException, ConnectException and SocketTimeoutException all extend
            // IOException, so they must be caught before the IOException clause. Otherwise each
            // would become Failed.
            throw DetectionError.NoNetwork(e)
        } catch (e: ConnectException) {
            throw DetectionError.NoNetwork(e)
        } catch (e: SocketTimeoutException) {
            throw DetectionError.Timeout(e)
        } catch (e: IOException) {
            throw DetectionError.Failed("The request failed: ${e.message}", e)
        } finally {
            // Runs on both success and failure, after the reply has been read in full.
            connection.disconnect()
        }
    }

    /** Takes the first text block of the reply and the JSON object in it, which prose may wrap. */
    private fun parse(reply: String): DetectionResult = try {
        // content is the list of reply blocks. first throws NoSuchElementException when no block
        // has type text, and the catch below turns that into Failed.
        val content = JSONObject(reply).getJSONArray("content")
        val text = (0 until content.length()).map { content.getJSONObject(it) }
            .first { it.optString("type") == "text" }.getString("text")
        // Example: the text 'Here: {"glasses_detected": true, ...} Done' is cut from its first '{'
        // to its last '}', leaving only the object. With no brace, indexOf is -1, substring
        // throws, and the result is Failed.
        val verdict = JSONObject(text.substring(text.indexOf('{'), text.lastIndexOf('}') + 1))
        // The four required keys use get*, which throws when a key is missing. reasoning uses
        // optString, so a missing value becomes an empty string. model and product_url map JSON
        // null to Kotlin null.
        DetectionResult(
            glassesDetected = verdict.getBoolean("glasses_detected"),
            isSmartGlasses = verdict.getBoolean("is_smart_glasses"),
            model = if (verdict.isNull("model")) null else verdict.getString("model"),
            confidence = verdict.getDouble("confidence"),
            reasoning = verdict.optString("reasoning"),
            productUrl = if (verdict.isNull("product_url")) null else verdict.getString("product_url"),
        )
    } catch (e: Exception) {
        // The broad catch turns JSONException, NoSuchElementException and index errors alike into
        // one Failed, and keeps the original as the cause.
        throw DetectionError.Failed("The reply could not be read", e)
    }
}
