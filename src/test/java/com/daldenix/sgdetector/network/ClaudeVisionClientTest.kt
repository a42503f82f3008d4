/*
 * Runs ClaudeVisionClient.detect against FakeMessagesApi. It checks the key, photo and prompt the
 * client sends, that the verdict is parsed out of prose, and that each failure maps to its
 * DetectionError subtype.
 */
package com.daldenix.sgdetector.network

import com.daldenix.sgdetector.FakeMessagesApi
import com.daldenix.sgdetector.data.DetectionResult
import com.daldenix.sgdetector.state.AppError
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import java.net.ServerSocket

class ClaudeVisionClientTest {
    /**
     * Starts with the JPEG start-of-image marker. The decoded request image is compared to it byte
     * for byte.
     */
    private val photo = byteArrayOf(0xFF.toByte(), 0xD8.toByte(), 1, 2, 3)

    /**
     * Runs detect with the shared photo, expects an exception of type E, and returns it for
     * further checks.
     */
    private inline fun <reified E : DetectionError> assertFailsWith(
        client: ClaudeVisionClient = ClaudeVisionClient(),
    ): E = assertThrows(E::class.java) { runBlocking { client.detect(photo, "prompt") } }

    @Test
    fun readsTheVerdictWrappedInProseAndSendsKeyPhotoAndPrompt() = FakeMessagesApi().install().use { api ->
        val result = runBlocking { ClaudeVisionClient().detect(photo, "Is this smart?") }
        assertEquals(DetectionResult(true, false, "Test frame", 0.5, "Plain frame.", null), result)
        val request = api.requests.single()
        assertEquals("test-key", request.apiKey)
        assertTrue(request.image.contentEquals(photo))
        assertEquals("Is this smart?", request.prompt)
    }

    @Test
    fun failuresMapToTheirErrors() {
        FakeMessagesApi(status = 429).install().use { assertFailsWith<DetectionError.RateLimited>() }
        FakeMessagesApi(hang = true).install().use {
            // The 300 ms read timeout ends long before the handler's 10-second block.
            assertFailsWith<DetectionError.Timeout>(ClaudeVisionClient(readTimeoutMs = 300))
        }
        FakeMessagesApi(status = 500).install().use {
            // A 500 gives Failed, and AppError.from turns that into GENERIC.
            assertEquals(AppError.GENERIC, AppError.from(assertFailsWith<DetectionError.Failed>()))
        }
        // The reply's text block contains no JSON verdict, so parsing must fail.
        FakeMessagesApi(reply = FakeMessagesApi.reply("I can't tell.")).install().use {
            assertFailsWith<DetectionError.Failed>()
        }
        // Binds a free port and closes it at once, so nothing listens there when the client
        // connects.
        val closedPort = ServerSocket(0).use { it.localPort }
        System.setProperty("sgdetector.api.url", "http://127.0.0.1:$closedPort")
        try {
            assertFailsWith<DetectionError.NoNetwork>()
        } finally {
            System.clearProperty("sgdetector.api.url")
        }
    }
}
