/*
 * Defines a closed set of six demo kinds; declaration order sets ordinals.
 */
package com.daldenix.sgdetector.state

enum class DemoKind { SMART, NOT_SMART, NO_GLASSES, NETWORK, TIMEOUT, RATE_LIMIT }
