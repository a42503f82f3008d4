package com.daldenix.sgdetector.state

/** Where the Result screen was reached from. */
enum class ResultOrigin { CAMERA, HISTORY }
