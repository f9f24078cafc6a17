/*
 * Wraps an interstitial ad controller built for the opt-in video type, passing load and show
 * straight to it and reading load state from its current ad. Click callbacks live in a shared
 * holder, so the click and video callbacks can be set in either order and still reach the same
 * listener.
 */
package io.presage.interstitial.optinvideo

import android.content.Context

import com.ogury.ed.OguryAdClickCallback
import com.ogury.ed.internal.AdType
import com.ogury.ed.internal.ClickCallbackHolder
import com.ogury.ed.internal.InterstitialAdController
import com.ogury.ed.internal.OptinVideoListener

import io.presage.common.AdConfig
import io.presage.interstitial.ui.InterstitialUi

@Suppress("unused")
@Deprecated("This ad unit is deprecated.")
class PresageOptinVideo(@JvmField val optinVideoAd: InterstitialAdController) {

    @JvmField
    val clickCallbacks = ClickCallbackHolder()

    constructor(context: Context, adConfig: AdConfig) : this(InterstitialAdController(context, adConfig, AdType.OPTIN_VIDEO))

    /**
     * Reports false whenever the controller has no current ad yet.
     */
    val isLoaded: Boolean
        get() = optinVideoAd.currentAd?.isLoaded ?: false

    fun load() {
        optinVideoAd.load()
    }

    fun setOnAdClickedCallback(clickCallback: OguryAdClickCallback?) {
        with(clickCallbacks) {
            // Updates the live listener if one exists, and stores the callback so a listener
            // created later picks it up.
            listener?.clickCallback = clickCallback
            this.clickCallback = clickCallback
        }
    }

    fun setOptinVideoCallback(optinVideoCallback: PresageOptinVideoCallback?) {
        // the wrapper is only remembered when a callback is given
        val listener = if (optinVideoCallback == null) {
            null
        } else {
            OptinVideoListener(optinVideoCallback).also {
                // Copies the stored click callback and registers this listener in the holder, so
                // later click callback changes reach it.
                it.clickCallback = clickCallbacks.clickCallback
                clickCallbacks.listener = it
            }
        }
        optinVideoAd.setListener(listener)
        // The adapter is replaced on every call, even when the callback is null.
        optinVideoAd.callbackAdapter = PresageOptinVideoCallbackAdapter(optinVideoCallback)
    }

    @Suppress("UNUSED_PARAMETER")
    fun setUserId(userId: String) {
    }

    fun show() {
        // touches the interstitial UI object before showing
        InterstitialUi
        optinVideoAd.show()
    }

}
