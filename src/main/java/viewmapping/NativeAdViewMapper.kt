/*
 * Collects the asset views of an AdMob NativeAdView into a NativeAdProvider. Standard assets come
 * from the view's own getters, while age, favicon, feedback, review count, warning and rating are
 * looked up by name through a NativeViewFinder. Each view is passed through cast to its expected
 * widget type and handed to a ProviderBuilder, whose build call produces the result.
 */
package viewmapping

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.google.android.gms.ads.nativead.NativeAdView
import com.yandex.mobile.ads.nativeads.Rating

class NativeAdViewMapper(
    extras: Bundle,
    private val viewsFinder: NativeViewFinder,
    private val providerBuilder: NativeAdProvider.ProviderBuilder
) {

    /**
     * This convenience constructor derives the finder from the same extras and uses a fresh
     * builder.
     */
    constructor(extras: Bundle) : this(
        extras,
        NativeViewFinder(extras),
        NativeAdProvider.ProviderBuilder()
    )

    fun buildProvider(nativeAdView: NativeAdView): NativeAdProvider {
        val body = nativeAdView.bodyView.cast(TextView::class.java)
        val callToAction = nativeAdView.callToActionView.cast(TextView::class.java)
        val store = nativeAdView.storeView.cast(TextView::class.java)
        val icon = nativeAdView.iconView.cast(ImageView::class.java)
        // The AdMob image view is used as the media view.
        val mediaView = nativeAdView.imageView.cast(ImageView::class.java)
        val price = nativeAdView.priceView.cast(TextView::class.java)
        val advertiser = nativeAdView.advertiserView.cast(TextView::class.java)
        val headline = nativeAdView.headlineView.cast(TextView::class.java)
        val age = viewsFinder.findView(nativeAdView, "age").cast(TextView::class.java)
        val favicon = viewsFinder.findView(nativeAdView, "favicon").cast(ImageView::class.java)
        val feedback = viewsFinder.findView(nativeAdView, "feedback").cast(ImageView::class.java)
        val reviewCount = viewsFinder.findView(nativeAdView, "review_count").cast(TextView::class.java)
        val warning = viewsFinder.findView(nativeAdView, "warning").cast(TextView::class.java)
        // build runs only after every setter, so the provider sees all thirteen assets.
        return providerBuilder
            .setAge(age)
            .setFavicon(favicon)
            .setFeedback(feedback)
            .setRating(viewsFinder.findRating(nativeAdView))
            .setReviewCount(reviewCount)
            .setWarning(warning)
            .setBody(body)
            .setCallToAction(callToAction)
            .setStore(store)
            .setIcon(icon)
            .setPrice(price)
            .setAdvertiser(advertiser)
            .setHeadline(headline)
            .build()
    }

    // The rating view is optional; any lookup failure leaves it unset.
    private fun NativeViewFinder.findRating(nativeAdView: NativeAdView): View? =
        try {
            (findView(nativeAdView, "rating") as? Rating) as? View
        } catch (e: Exception) {
            // The safe casts above yield null without throwing when the view is not a Rating, so
            // only an exception from findView reaches this branch.
            null
        }
}
