/*
 * Shared Robolectric test helpers: a local HTTP server that plays the Messages API, and Compose
 * rule extensions that wait for text, open demo mode and drive a camera capture. FakeMessagesApi
 * records each POST to /v1/messages as a Request, can block until it is closed, then writes back
 * its current status and reply. install must run before the app reads its endpoint system
 * properties. close frees any blocked handler, stops the server and clears those properties.
 * takePhoto builds on waitForText: it sets network state, grants the camera and feeds the capture
 * a bitmap.
 */
package com.daldenix.sgdetector

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.provider.MediaStore
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.net.InetSocketAddress
import java.time.Duration
import java.util.Base64
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** In-test HTTP server in the shape of the Messages API: keeps each request, answers as told. */
class FakeMessagesApi(
    var status: Int = 200,
    var reply: String = reply("""{"glasses_detected": true, "is_smart_glasses": false, "model": "Test frame",
        "confidence": 0.5, "reasoning": "Plain frame.", "product_url": null}"""),
    private val hang: Boolean = false,
) : AutoCloseable {
    /**
     * Parses only the first message's content array. image and prompt each need exactly one block
     * of their type, because single throws on none or on more than one.
     */
    class Request(val apiKey: String?, val body: JSONObject) {
        private val content = body.getJSONArray("messages").getJSONObject(0).getJSONArray("content")
        private fun block(type: String) =
            (0 until content.length()).map { content.getJSONObject(it) }.single { it.getString("type") == type }
        /**
         * Decodes the base64 data again on every read.
         */
        val image: ByteArray
            get() = Base64.getDecoder().decode(block("image").getJSONObject("source").getString("data"))
        val prompt: String get() = block("text").getString("text")
    }

    /**
     * A copy-on-write list, because the handler adds to it on the server thread while the test
     * reads it on its own thread.
     */
    val requests = CopyOnWriteArrayList<Request>()
    /**
     * Counted down once, in close. Until then a hanging handler waits here for at most 10 seconds.
     */
    private val released = CountDownLatch(1)
    /**
     * Port 0 lets the OS pick a free port. install reads the chosen port back from server.address.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/v1/messages") { exchange ->
            requests += Request(exchange.requestHeaders.getFirst("x-api-key"),
                JSONObject(exchange.requestBody.readBytes().decodeToString()))
            // With hang set, the handler blocks before it sends any header. A client whose read
            // timeout is shorter than the block sees no response at all.
            if (hang) released.await(10, TimeUnit.SECONDS)
            // status and reply are read when each response is written, so changing them after
            // construction affects later requests.
            val bytes = reply.toByteArray()
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        start()
    }

    /** Points the app's endpoint setting at this server. */
    fun install() = apply {
        // Uses the port that was bound at construction.
        System.setProperty("sgdetector.api.url", "http://127.0.0.1:${server.address.port}")
        System.setProperty("sgdetector.api.key", "test-key")
    }

    override fun close() {
        // Releases a blocked handler before stopping; stop(0) does not wait for exchanges to
        // finish.
        released.countDown()
        server.stop(0)
        System.clearProperty("sgdetector.api.url")
        System.clearProperty("sgdetector.api.key")
    }

    companion object {
        /** A Messages API reply whose one text block wraps [verdict] in prose. */
        fun reply(verdict: String): String = JSONObject().put("type", "message").put("content", JSONArray().put(
            JSONObject().put("type", "text").put("text", "Here is my verdict:\n```json\n$verdict\n```"))).toString()
    }
}

/** Waits for [text], moving the main looper's clock on so the app's delays run out. */
fun ComposeTestRule.waitForText(text: String) {
    // Makes up to 100 tries. Each try sleeps 20 ms of real time and advances the main looper by
    // 100 ms, so the app gets up to 10 s of delay time before the test fails.
    repeat(100) {
        if (onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()) return
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }
    // Reached only on timeout. assertExists then fails with a message that names the text.
    onNodeWithText(text).assertExists()
}

/**
 * Taps both nodes at once, without waiting, so both must already be on screen.
 */
fun ComposeTestRule.runDemo(label: String) {
    onNodeWithText("Demo mode").performClick()
    onNodeWithText(label).performClick()
}

/**
 * Goes online (unless told not to), grants the camera till the photo is in, taps the capture area
 * and answers the camera with an 1800x1200 photo.
 */
fun ComposeTestRule.takePhoto(activity: Activity, online: Boolean = true) {
    val connectivity = activity.getSystemService(ConnectivityManager::class.java)!!
    val capabilities = ShadowNetworkCapabilities.newInstance()
    if (online) shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    // Without NET_CAPABILITY_INTERNET on the active network, the app sees the device as offline.
    shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
    waitForText("Grant camera access")
    shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
    onNodeWithText("Grant camera access").performClick()
    onNodeWithText("Tap to take a photo").performClick()
    // The capture intent the app launched. The test checks that it is ACTION_IMAGE_CAPTURE before
    // answering it.
    val request = shadowOf(activity).nextStartedActivityForResult
    assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.action)
    // Returns the bitmap under the "data" extra, as the camera does when it returns a thumbnail
    // for ACTION_IMAGE_CAPTURE.
    shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
        Intent().putExtra("data", Bitmap.createBitmap(1800, 1200, Bitmap.Config.ARGB_8888)))
    // Robolectric keeps granted permissions from test to test.
    shadowOf(activity.application).denyPermissions(Manifest.permission.CAMERA)
}
