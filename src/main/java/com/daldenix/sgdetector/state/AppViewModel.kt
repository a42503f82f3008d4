/*
 * Drives the app's screen flow: a captured bitmap is compressed, checked against connectivity and
 * sent with the saved prompt to the vision client. The outcome becomes either a result screen plus
 * a stored history record, or an error screen. Every screen change is a copy-update of one UiState
 * flow, while history is a separate flow reloaded from the scan store on IO at start-up and after
 * each insert. The prompt lives in shared preferences and is edited as a draft until saveSettings
 * commits it. Demo mode reuses the same result and error paths with canned data after a short
 * delay.
 */
package com.daldenix.sgdetector.state

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import com.daldenix.sgdetector.data.DetectionResult
import com.daldenix.sgdetector.data.ScanRecord
import com.daldenix.sgdetector.data.ScanStore
import com.daldenix.sgdetector.network.AnthropicConfig
import com.daldenix.sgdetector.network.ClaudeVisionClient
import com.daldenix.sgdetector.util.ImageCompressor

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Holds the app's UI flow state in [uiState] and the scan history, and handles
 * user events forwarded from the UI.
 */
class AppViewModel(app: Application) : AndroidViewModel(app) {

    /**
     * Kept so retry can resend the same compressed bytes; demo runs clear it, which makes retry
     * fall back to the camera.
     */
    private var lastImageData: ByteArray? = null

    private val prefs: SharedPreferences = app.getSharedPreferences("sg_detector_prefs", Context.MODE_PRIVATE)
    private val store = ScanStore.get(app)
    private val client = ClaudeVisionClient()
    /**
     * This is the prompt actually sent with requests: the stored preference wins, otherwise the
     * configured default is used. Edits reach it only through saveSettings.
     */
    private var prompt: String = prefs.getString("detectionPrompt", null) ?: AnthropicConfig.DEFAULT_PROMPT

    /**
     * The settings draft starts equal to the active prompt.
     */
    private val _uiState = MutableStateFlow(UiState(promptDraft = prompt))
    val uiState: StateFlow<UiState> = _uiState.asStateFlow()

    private val _history = MutableStateFlow<List<ScanRecord>>(emptyList())
    val history: StateFlow<List<ScanRecord>> = _history.asStateFlow()

    init {
        refreshHistory()
    }

    // --- navigation ---

    fun goCamera() = _uiState.update { it.copy(screen = Screen.CAMERA, showDemoSheet = false) }
    fun goHistory() = _uiState.update { it.copy(screen = Screen.HISTORY, showDemoSheet = false) }
    /**
     * Entering settings discards any unsaved draft by reloading it from the active prompt, and
     * clears the saved confirmation.
     */
    fun goSettings() = _uiState.update {
        it.copy(screen = Screen.SETTINGS, showDemoSheet = false, promptDraft = prompt, settingsSaved = false)
    }

    /**
     * Returns to wherever the result was opened from: live and demo scans set CAMERA, and history
     * entries set HISTORY.
     */
    fun goBackFromResult() {
        when (_uiState.value.resultOrigin) {
            ResultOrigin.CAMERA -> goCamera()
            ResultOrigin.HISTORY -> goHistory()
        }
    }

    // --- scan flow ---

    /** Called with a captured bitmap: shrink it (from the raw bitmap), then run the pipeline. */
    fun handleCapturedImage(bitmap: Bitmap) {
        // Compression happens once here, so both retry and the stored history record reuse these
        // bytes.
        val compressed = ImageCompressor.compress(bitmap)
        lastImageData = compressed
        _uiState.update { it.copy(imageData = compressed) }
        runAnalysis(compressed)
    }

    fun retry() {
        lastImageData?.let { runAnalysis(it) } ?: goCamera()
    }

    private fun runAnalysis(data: ByteArray) {
        // ANALYZING is set before the connectivity check, so an offline device passes straight
        // through it to the error screen without sending a request.
        _uiState.update { it.copy(screen = Screen.ANALYZING) }

        if (!hasNetwork()) {
            _uiState.update { it.copy(screen = Screen.ERROR, errorType = AppError.NETWORK) }
            return
        }

        // Captured before launching, so a prompt saved while the request is in flight does not
        // change what this request sends.
        val currentPrompt = prompt
        viewModelScope.launch {
            try {
                val detection = client.detect(data, currentPrompt)
                applyResult(detection, data)
            } catch (e: Throwable) {
                // Any failure ends on the error screen, with AppError.from choosing the message.
                _uiState.update { it.copy(screen = Screen.ERROR, errorType = AppError.from(e)) }
            }
        }
    }

    private fun applyResult(detection: DetectionResult, imageData: ByteArray?) {
        // Every result, demo ones included, is tagged CAMERA as its origin and is also written to
        // history.
        _uiState.update { it.copy(screen = Screen.RESULT, result = detection, resultOrigin = ResultOrigin.CAMERA) }
        pushHistory(detection, imageData)
    }

    private fun pushHistory(detection: DetectionResult, imageData: ByteArray?) {
        // Insert and reload run on the IO dispatcher; assigning the whole list from store.all()
        // replaces the history value rather than appending to it.
        viewModelScope.launch(Dispatchers.IO) {
            store.insert(
                ScanRecord(
                    timestamp = System.currentTimeMillis(),
                    imageData = imageData,
                    glassesDetected = detection.glassesDetected,
                    isSmartGlasses = detection.isSmartGlasses,
                    model = detection.model,
                    confidence = detection.confidence,
                    reasoning = detection.reasoning,
                    productUrl = detection.productUrl,
                ),
            )
            _history.value = store.all()
        }
    }

    // --- demo / test mode ---

    fun simulate(kind: DemoKind) {
        // Demo runs have no image, so clearing this makes a later retry go to the camera instead
        // of resending an older photo.
        lastImageData = null
        _uiState.update {
            it.copy(screen = Screen.ANALYZING, imageData = null, showDemoSheet = false)
        }

        viewModelScope.launch {
            // A short pause keeps the analyzing screen visible, as it would be during a real
            // request.
            delay(900)
            when (kind) {
                DemoKind.SMART -> applyResult(DemoData.smart, null)
                DemoKind.NOT_SMART -> applyResult(DemoData.notSmart, null)
                DemoKind.NO_GLASSES -> applyResult(DemoData.noGlasses, null)
                DemoKind.NETWORK -> setError(AppError.NETWORK)
                DemoKind.TIMEOUT -> setError(AppError.TIMEOUT)
                DemoKind.RATE_LIMIT -> setError(AppError.RATE_LIMIT)
            }
        }
    }

    private fun setError(error: AppError) {
        _uiState.update { it.copy(screen = Screen.ERROR, errorType = error) }
    }

    // --- history ---

    fun viewHistoryEntry(record: ScanRecord) {
        // Reopening a stored record shows its saved image and result without a new request or
        // history write; origin HISTORY makes back return to the list.
        _uiState.update {
            it.copy(
                screen = Screen.RESULT,
                result = record.asResult,
                imageData = record.imageData,
                resultOrigin = ResultOrigin.HISTORY,
            )
        }
    }

    private fun refreshHistory() {
        viewModelScope.launch(Dispatchers.IO) {
            _history.value = store.all()
        }
    }

    // --- settings ---

    fun updateDraft(value: String) = _uiState.update { it.copy(promptDraft = value) }

    fun saveSettings() {
        // Commits the draft to both the live prompt and preferences; apply() writes to disk
        // asynchronously.
        prompt = _uiState.value.promptDraft
        prefs.edit().putString("detectionPrompt", prompt).apply()
        _uiState.update { it.copy(settingsSaved = true) }
        // Hides the saved confirmation again 1,800 ms later.
        viewModelScope.launch {
            delay(1_800)
            _uiState.update { it.copy(settingsSaved = false) }
        }
    }

    /**
     * Only the draft is reset; the active prompt stays unchanged until saveSettings.
     */
    fun resetPrompt() = _uiState.update { it.copy(promptDraft = AnthropicConfig.DEFAULT_PROMPT) }

    // --- demo sheet visibility ---

    fun openDemoSheet() = _uiState.update { it.copy(showDemoSheet = true) }
    fun closeDemoSheet() = _uiState.update { it.copy(showDemoSheet = false) }

    // --- network ---

    private fun hasNetwork(): Boolean {
        // A missing connectivity service or a thrown exception counts as online, while no active
        // network or no capabilities counts as offline. Otherwise the result is whether the
        // network reports internet capability.
        return try {
            val manager = getApplication<Application>()
                .getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                ?: return true
            val network = manager.activeNetwork ?: return false
            val capabilities = manager.getNetworkCapabilities(network) ?: return false
            capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        } catch (e: Exception) {
            // Fail open if the check itself throws.
            true
        }
    }
}
