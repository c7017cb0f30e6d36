/*
 * Fills a NativeAdView from a NativeAd in one pass: each asset view is looked up by id, registered
 * with the ad view, given its asset and hidden when that asset is missing. An AdChoices view is
 * built into its container, the media view gets the ad's media content, and a backdrop image is
 * chosen from the media and icon and blurred through Glide. The ad itself is handed to the view
 * only after all registration, and then the mediation adapter name is logged. Nothing is kept
 * between calls, since the object holds only a constant.
 */
package com.zalnevik.aar.ads.nativeadui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.RenderEffect
import android.graphics.Shader
import android.os.Build
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.zalnevik.aar.R
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.ads.nativead.AdChoicesView
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView

import jp.wasabeef.glide.transformations.BlurTransformation

/**
 * Binds NativeAd assets to views found by fixed ids; an id absent from the layout is skipped.
 */
object NativeAdViewBinderUniversal {

    /**
     * View alpha used by every backdrop branch that completes. The failure path in bind sets 1f
     * instead.
     */
    private const val BACKGROUND_ALPHA = 0.95f

    /**
     * Touches views, so it must run on the main thread. Text views get the new text even when they
     * are then hidden, so a reused view keeps none of an old ad's text.
     */
    fun bind(context: Context, adView: NativeAdView, ad: NativeAd) {

        adView.findViewById<TextView?>(R.id.ad_headline)?.let {
            adView.headlineView = it
            it.text = ad.headline
        }

        adView.findViewById<TextView?>(R.id.ad_body)?.let {
            adView.bodyView = it
            it.text = ad.body
            // isNullOrEmpty hides the view for a null body and for an empty one alike.
            it.visibility= if(ad.body.isNullOrEmpty()) View.GONE else View.VISIBLE
        }

        // Takes the first non-null of body, store, price, advertiser; an empty body still stops
        // the chain. Because this runs after ad_body, it becomes the registered bodyView when both
        // ids exist.
        adView.findViewById<TextView?>(R.id.ad_description)?.let { desc ->
            val description = ad.body ?: ad.store ?: ad.price ?: ad.advertiser
            desc.text = description
            desc.visibility = if (description.isNullOrEmpty()) View.GONE else View.VISIBLE
            adView.bodyView = desc
        }

        adView.findViewById<Button?>(R.id.ad_call_to_action)?.let {
            adView.callToActionView = it
            it.text = ad.callToAction
            it.visibility = if (ad.callToAction.isNullOrEmpty()) View.GONE else View.VISIBLE
            // A hidden call-to-action also stops taking clicks and focus.
            it.isClickable = it.visibility == View.VISIBLE
            it.isFocusable = it.visibility == View.VISIBLE
        }

        adView.findViewById<ImageView?>(R.id.ad_app_icon)?.let { icon ->
            adView.iconView = icon
            // Uses the icon drawable the ad already holds rather than loading by URI. A null icon
            // or a null drawable both hide the view.
            ad.icon?.drawable?.let {
                icon.setImageDrawable(it)
                icon.visibility = View.VISIBLE
            } ?: run { icon.visibility = View.GONE }
        }

        adView.findViewById<TextView?>(R.id.ad_advertiser)?.let { adv ->
            adView.advertiserView = adv
            adv.text = ad.advertiser
            adv.visibility = if (ad.advertiser.isNullOrEmpty()) View.GONE else View.VISIBLE
        }

        // Fetched as a plain View so that a container of another type reaches the warning branch
        // instead of failing a cast. A missing container lands there too, since null is not a
        // ViewGroup.
        val container = adView.findViewById<View?>(R.id.ad_choices_container)
        if (container is ViewGroup) {
            try {
                // If construction or adding throws, the error is logged and adChoicesView is left
                // as it was.
                val choicesView = AdChoicesView(adView.context)
                // Existing children are cleared so binding again does not stack AdChoices views.
                container.removeAllViews()
                container.addView(choicesView)
                adView.adChoicesView = choicesView
            } catch (e: Exception) {
                Log.e("AdChoices", "Failed to attach AdChoicesView", e)
            }
        } else {
            Log.w("AdChoices", "ad_choices_container is not a ViewGroup → fallback ignored")
        }

        val mediaView = adView.findViewById<MediaView?>(R.id.ad_media)
        // Assigned even when null, unlike the other assets, which are registered only when their
        // view is found.
        adView.mediaView = mediaView

        // No media content hides the media view. Content with no media view does nothing.
        ad.mediaContent?.let {
            mediaView?.apply {
                setMediaContent(it)
                imageScaleType = ImageView.ScaleType.FIT_CENTER
                // Media is forced to fill its container, scaled to fit without cropping.
                layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
                )
                visibility = View.VISIBLE
            }
        } ?: run {
            mediaView?.visibility = View.GONE
        }

        adView.findViewById<ImageView?>(R.id.img_background)?.let { bg ->

            bg.isClickable = false
            bg.isFocusable = false
            bg.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO

            try {
                val mediaContent = ad.mediaContent
                val mainImage = mediaContent?.mainImage
                val icon = ad.icon
                val iconDrawable = ad.icon?.drawable
                // Logs the three candidate sources before the branches below pick one.
                Log.d(
                    "NativeAdViewBinder", "main image: " + mainImage +
                            "  || icon: " + icon +
                            " || drawable: " + iconDrawable
                )


                // Three cases: video gets a plain black backdrop; no main image and no icon get
                // the bundled placeholder blurred; otherwise the main image, or else the icon, is
                // blurred. BlurTransformation takes radius, then sampling.
                if (mediaContent?.hasVideoContent() == true) {
                    // Clearing the drawable leaves only the black background color visible.
                    bg.setImageDrawable(null)
                    bg.setBackgroundColor(Color.BLACK)
                    bg.alpha = BACKGROUND_ALPHA
                    bg.visibility = View.VISIBLE

                } else if (mediaContent?.mainImage == null && ad.icon?.drawable == null) {

                    // Glide loads asynchronously, so the alpha and visibility below are set before
                    // the blurred image arrives. A failed image load is reported by Glide rather
                    // than thrown, so only setup errors reach the catch block.
                    Glide.with(adView.context)
                        .load(R.drawable.ad_png)
                        .apply(RequestOptions.bitmapTransform(BlurTransformation(20, 3)))
                        .into(bg)
                    bg.alpha = BACKGROUND_ALPHA
                    bg.visibility = View.VISIBLE

                } else {
                    // The earlier branch guarantees one of these is non-null, so `!!` cannot throw
                    // here.
                    val iconMainImage = mediaContent?.mainImage ?: ad.icon?.drawable!!
                    // Either way the model is a Drawable: the main image when present, else the
                    // icon's. Radius 25 here blurs harder than the 20 used for the placeholder.
                    Glide.with(adView.context)
                        .load(iconMainImage)
                        .apply(RequestOptions.bitmapTransform(BlurTransformation(25, 3)))
                        .into(bg)
                    bg.alpha = BACKGROUND_ALPHA
                    bg.visibility = View.VISIBLE
                }

            } catch (e: Exception) {
                // On any failure, falls back to 50% black with full view alpha.
                bg.setImageDrawable(null)
                bg.setBackgroundColor(0x80000000.toInt())
                bg.alpha = 1f
                bg.visibility = View.VISIBLE
            }
        }

        // Neither clickable nor focusable, so the border frame consumes no taps and takes no
        // focus.
        adView.findViewById<FrameLayout?>(R.id.media_border)?.apply {
            isClickable = false
            isFocusable = false
        }

        adView.findViewById<LinearLayout?>(R.id.bottom_section)?.apply {
            // Unlike the border, this section consumes taps over its area but is skipped by focus
            // navigation.
            isClickable = true
            isFocusable = false
        }

        // Set after all asset views are registered, as the Google Mobile Ads SDK expects.
        adView.nativeAd = ad
        // Logging runs after attachment and swallows its own errors, so it cannot fail a finished
        // bind.
        logAdSource(ad)
    }


    /**
     * Reads the mediation adapter class name from the response info and logs it, adding a warning
     * line when the name contains a fixed substring, ignoring case. Any exception is swallowed.
     */
    private fun logAdSource(ad: NativeAd) {
        try {
            // Null when the response has no mediation info; only used for logging.
            val adapter = ad.responseInfo?.mediationAdapterClassName
            Log.d("AdViewBinder", "Ad Source: $adapter")
            // Comparing to true treats a null adapter name as no match.
            if (adapter?.contains("facebook", ignoreCase = true) == true) {
                Log.d("AdViewBinder", "⚠️ FAN ad detected")
            }
        } catch (_: Exception) {
        }
    }

    private fun setBlurredBackground(
        bg: ImageView,
        context: Context,
        source: Bitmap,
        alpha: Float = 0.7f
    ) {
        try {
            // On API 31+ the blur is a RenderEffect on the view, so the source bitmap is left
            // unchanged. Older versions blur the pixels instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                bg.setImageBitmap(source)
                bg.setRenderEffect(
                    RenderEffect.createBlurEffect(25f, 25f, Shader.TileMode.CLAMP)
                )
            } else {
                val blurred = blurBitmapCompat(context, source, radius = 20f)
                bg.setImageBitmap(blurred)
            }
            bg.alpha = alpha
            bg.visibility = View.VISIBLE
        } catch (e: Exception) {
            bg.visibility = View.GONE
        }
    }

    @Suppress("DEPRECATION")
    private fun blurBitmapCompat(context: Context, bitmap: Bitmap, radius: Float): Bitmap {
        // The blur is written back into the passed bitmap, so the caller's bitmap is modified in
        // place. On failure it is returned unblurred.
        return try {
            val rs = RenderScript.create(context)
            val input = Allocation.createFromBitmap(rs, bitmap)
            val output = Allocation.createTyped(rs, input.type)

            // ScriptIntrinsicBlur accepts radii up to 25.
            val script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs))
            script.setRadius(radius)
            script.setInput(input)
            script.forEach(output)
            output.copyTo(bitmap)

            rs.destroy()
            bitmap
        } catch (_: Exception) {
            bitmap
        }
    }
}
