/*
 * Robolectric UI tests that drive MainActivity through the tabs, a fake Messages API and demo
 * mode. Each FakeMessagesApi is installed per test and closed by use. It records the key, prompt
 * and image of each request, and its status can be changed mid-test. The rule helpers takePhoto,
 * waitForText and runDemo start the flows. The tests check that the photo is sent with a longest
 * side of 900, that Try again resends the same bytes, that an offline scan makes no request, and
 * that demo results link out and return to the camera.
 */
package com.daldenix.sgdetector

import android.content.Intent
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.daldenix.sgdetector.network.AnthropicConfig
import com.daldenix.sgdetector.state.DemoData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /** The Scan tab, not an overlay: the bottom bar shows only on a tab. */
    private fun assertOnScanTab() {
        // Both must be displayed: the Scan tab's title and the History label of the bottom bar.
        rule.onNodeWithText("Scan glasses").assertIsDisplayed()
        rule.onNodeWithText("History").assertIsDisplayed()
    }

    @Test
    fun opensOnScanAndTheBottomBarSwitchesTabs() {
        assertOnScanTab()
        rule.onNodeWithText("History").performClick()
        // Two History nodes here: the screen title and the bottom-bar label.
        rule.onAllNodesWithText("History").assertCountEquals(2)
        rule.onNodeWithText("Settings").performClick()
        rule.onNodeWithText("Detection prompt").assertIsDisplayed()
        // On Settings, only the bottom-bar label reads Scan, so exactly one node matches.
        rule.onAllNodesWithText("Scan").assertCountEquals(1)[0].performClick()
        assertOnScanTab()
    }

    @Test
    fun scanSendsTheShrunkPhotoAndShowsTheVerdict() = FakeMessagesApi().install().use { api ->
        rule.onNodeWithText("Tap to take a photo").assertDoesNotExist()
        // The capture area is absent just before this call, so the camera permission starts out
        // not granted.
        rule.takePhoto(rule.activity)
        rule.waitForText("Test frame")
        rule.onNodeWithText("Regular glasses").assertIsDisplayed()
        rule.onNodeWithText("Confidence 50%").assertIsDisplayed()
        // single fails unless exactly one request reached the fake API.
        val request = api.requests.single()
        assertEquals("test-key", request.apiKey)
        assertEquals(AnthropicConfig.DEFAULT_PROMPT, request.prompt)
        val photo = ImageIO.read(request.image.inputStream())
        // Only the longest side is compared, so the check holds for portrait and landscape frames
        // alike.
        assertEquals(900, maxOf(photo.width, photo.height))
    }

    @Test
    fun apiErrorShowsItsScreenAndTryAgainResendsThePhoto() = FakeMessagesApi(status = 429).install().use { api ->
        rule.takePhoto(rule.activity)
        // The fake answers 429 first, which the client raises as RateLimited.
        rule.waitForText("Rate limit reached")
        api.status = 200
        rule.onNodeWithText("Try again").performClick()
        rule.waitForText("Test frame")
        assertEquals(2, api.requests.size)
        // The bytes are equal, so Try again resent the kept photo instead of capturing a new one.
        assertTrue(api.requests[0].image.contentEquals(api.requests[1].image))
    }

    @Test
    fun offlineScanShowsNoConnectionAndBackReturnsToTheCamera() = FakeMessagesApi().install().use { api ->
        rule.takePhoto(rule.activity, online = false)
        rule.waitForText("No connection")
        // Zero requests: with online false, the scan stops before any HTTP call.
        assertEquals(0, api.requests.size)
        rule.onNodeWithContentDescription("Back").performClick()
        assertOnScanTab()
    }

    @Test
    fun demoResultsShowTheVerdictAndLinkAndGoBackToTheCamera() {
        rule.runDemo("Smart glasses")
        rule.waitForText(DemoData.smart.model!!)
        rule.onNodeWithText("Smart glasses detected").assertIsDisplayed()
        rule.onNodeWithText("Confidence 94%").assertIsDisplayed()
        rule.onNodeWithText(DemoData.smart.reasoning).assertExists()
        // performScrollTo comes first because the link can sit below the visible part of the
        // scrolling column.
        rule.onNodeWithText("View product").performScrollTo().performClick()
        // Robolectric records the started activity instead of opening it, so the intent can be
        // inspected here.
        val intent = shadowOf(rule.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(DemoData.smart.productUrl, intent.dataString)
        rule.onNodeWithContentDescription("Back").performClick()
        assertOnScanTab()

        rule.runDemo("No glasses")
        rule.waitForText("No glasses found")
        rule.onNodeWithText("View product").assertDoesNotExist()
        // System back also leads to the camera, like the header's Back.
        rule.activity.onBackPressedDispatcher.onBackPressed()
        assertOnScanTab()
    }

    @Test
    fun demoErrorTryAgainReturnsToTheCamera() {
        rule.runDemo("Rate limit")
        rule.waitForText("Rate limit reached")
        // For a demo error, Try again returns to the camera instead of sending a request.
        rule.onNodeWithText("Try again").performClick()
        assertOnScanTab()
    }
}
