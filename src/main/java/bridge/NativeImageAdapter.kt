/*
 * Presents a bitmap drawable and its URI as an AdMob native ad image with a fixed scale of 1.0.
 */
package bridge

import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri

import com.google.android.gms.ads.formats.NativeAd

class NativeImageAdapter(drawable: BitmapDrawable, uri: Uri): NativeAd.Image() {
    /**
     * Kept as a plain Drawable, the type that getDrawable returns.
     */
    private val drawable: Drawable = drawable
    private val uri: Uri = uri
    private val scale: Double = 1.0

    override fun getDrawable(): Drawable {
        return drawable
    }

    override fun getUri(): Uri {
        return uri
    }

    override fun getScale(): Double {
        return scale
    }
}
