/*
 * Robolectric tests for state that must outlive the activity: the scan history and the saved
 * prompt. inNewActivity launches a fresh MainActivity, runs a block while it is up, and then
 * closes the scenario. Each call therefore gets its own activity and view model, and the empty
 * compose rule reaches whichever activity is current. One test saves a demo scan and reopens it
 * from History after a restart. The other saves a prompt, checks that reset changes only the
 * draft, and checks that the next scan sends the saved prompt.
 */
package com.daldenix.sgdetector

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import com.daldenix.sgdetector.network.AnthropicConfig
import com.daldenix.sgdetector.state.DemoData
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Jobs whose state must outlive the activity and its view model. */
@RunWith(RobolectricTestRunner::class)
class RestartTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * onActivity runs its callback before returning, so activity is set by the time block runs.
     * use closes the scenario afterwards, which destroys the activity.
     */
    private fun <T> inNewActivity(block: (MainActivity) -> T): T =
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            var activity: MainActivity? = null
            scenario.onActivity { activity = it }
            block(activity!!)
        }

    @Test
    fun historyKeepsScansAcrossRestartsAndOpensTheirResult() {
        val model = DemoData.notSmart.model!!
        inNewActivity {
            rule.runDemo("Regular glasses")
            rule.waitForText(model)
            rule.onNodeWithContentDescription("Back").performClick()
            rule.onNodeWithText("History").performClick()
            rule.waitForText(model)
        }
        inNewActivity {
            rule.onNodeWithText("History").performClick()
            rule.waitForText(model)
            // Indexing the node list avoids failing when the model text appears in more than one
            // node. The first match is tapped.
            rule.onAllNodesWithText(model)[0].performClick()
            rule.onNodeWithText("Result").assertExists()
            rule.onNodeWithText(DemoData.notSmart.reasoning).assertExists()
            rule.onNodeWithContentDescription("Back").performClick()
            // Back from a history result returns to History, not the camera, so both the title and
            // the tab read History.
            rule.onAllNodesWithText("History").assertCountEquals(2)
        }
    }

    @Test
    fun savedPromptOutlivesARestartAndGoesWithTheNextScan() = FakeMessagesApi().install().use { api ->
        val prompt = "Only look at the hinges."
        inNewActivity {
            rule.onNodeWithText("Settings").performClick()
            // hasSetTextAction matches the prompt field, the only editable node on Settings.
            rule.onNode(hasSetTextAction()).performTextReplacement(prompt)
            rule.onNodeWithText("Save").performClick()
            rule.onNodeWithText("✓ Saved").assertExists()
        }
        inNewActivity { activity ->
            rule.onNodeWithText("Settings").performClick()
            rule.onNode(hasSetTextAction()).assertTextEquals(prompt)
            // Reset fills the draft with the default prompt without saving it.
            rule.onNodeWithText("Reset to default").performClick()
            rule.onNode(hasSetTextAction()).assertTextEquals(AnthropicConfig.DEFAULT_PROMPT)
            // Leaving Settings and coming back drops the unsaved reset and shows the saved prompt
            // again.
            rule.onNodeWithText("Scan").performClick()
            rule.onNodeWithText("Settings").performClick()
            rule.onNode(hasSetTextAction()).assertTextEquals(prompt)
            rule.onNodeWithText("Scan").performClick()
            rule.takePhoto(activity)
            rule.waitForText("Test frame")
            // The saved prompt, not the default, went with the scan.
            assertEquals(prompt, api.requests.single().prompt)
        }
    }
}
