/*
 * Saves the consent tool as its int value in private shared preferences and maps that value back
 * on read. Saving null removes the key.
 */
package com.adsdk.android.ads.gdpr

import android.content.Context
import com.adsdk.android.ads.OxAdSdkManager

/**
 * Keeps the consent tool that remote config chose; null means remote config chose none.
 */
object GdprToolStore {
    private const val PREFS = "PrilaRen_gdpr_tool"
    private const val KEY_TOOL = "gdpr_tool"

    private fun prefs() = OxAdSdkManager.getInstance().context?.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    fun saveTool(tool: GDPRTool?) {
        val editor = prefs()?.edit() ?: return
        if (tool == null) editor.remove(KEY_TOOL).apply() else editor.putInt(KEY_TOOL, tool.value).apply()
    }

    fun getTool(): GDPRTool? {
        // Without a context or a stored key this reads -1. Any value that GDPRTool does not
        // contain returns null.
        val value = prefs()?.getInt(KEY_TOOL, -1) ?: -1
        return if (GDPRTool.containsValue(value)) GDPRTool.findByValue(value) else null
    }
}
