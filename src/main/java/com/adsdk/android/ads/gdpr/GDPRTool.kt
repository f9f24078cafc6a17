/*
 * Maps integer codes to GDPR consent tools; findByValue throws NullPointerException for an unknown
 * code, so call containsValue first.
 */
package com.adsdk.android.ads.gdpr

enum class GDPRTool(val value: Int) {
    MAX(0),
    GOOGLE_UMP(1);

    companion object {
        fun findByValue(value: Int): GDPRTool = values().find { it.value == value }!!

        fun containsValue(value: Int): Boolean = values().any { it.value == value }
    }
}
