/*
 * Holds the text, images and display settings of one native ad. Setters fill the fields and
 * NativeAdData's getters read them back. createNativeView builds a NativeAdView, binds this
 * content through NativeAdBinder and posts a load report to the agent; any failure is reported as
 * a load failure and the content is destroyed. createMediaView turns the cover into an ImageView,
 * and setFormattedCount shortens large counts. Hooks such as bindView and createAdChoicesView do
 * nothing or return null here, and subclasses can override them and the open setters.
 */
package com.velvovik.mediation

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import ads.AdPlacement
import com.velvovik.internal.ImageLoader
import com.velvovik.internal.NativeAdBinder
import com.velvovik.sdk.base.AdExecutor
import com.velvovik.sdk.nativead.NativeAdData
import com.velvovik.sdk.nativead.NativeAdView
import com.yandex.mobile.ads.nativeads.NativeAdException
import java.lang.ref.WeakReference

@Suppress("UNUSED_PARAMETER", "MemberVisibilityCanBePrivate")
abstract class NativeAdContent : NativeAdData() {

    override fun release() {
        // Empty body
    }

    override fun getAdLabel(): String? {
        // While adLabelVisible is false, null is returned whatever adLabel holds.
        return if (adLabelVisible) adLabel else null
    }

    override fun getSponsoredBy(): String? {
        return sponsoredBy
    }

    override fun getBody(): String? {
        return body
    }

    override fun getCallToAction(): String? {
        return callToAction
    }

    override fun getTitle(): String? {
        return title
    }

    override fun getIcon(): Drawable? {
        return icon
    }

    override fun getIconUri(): Uri? {
        return iconUri
    }

    override fun getPrice(): String? {
        return price
    }

    override fun getCountText(): String? {
        return countText
    }

    override fun getRating(): Double? {
        return rating
    }

    override fun getStore(): String? {
        return store
    }

    private var title: String? = null
    private var body: String? = null
    private var callToAction: String? = null
    private var icon: Drawable? = null
    private var iconUri: Uri? = null
    private var cover: Drawable? = null
    private var coverUri: Uri? = null
    private var rating: Double? = null
    private var sponsoredBy: String? = null
    private var store: String? = null
    private var price: String? = null
    private var videoEnabled = false
    private var countText: String? = null
    private var adLabelVisible = true
    /**
     * Defaults to 16:9, and setAspectRatio replaces it without checks.
     */
    private var aspectRatio = 1.7777777778f
    /**
     * Default label text, shown unless setAdLabelVisible(false) or setAdLabel(null) is called.
     */
    private var adLabel: String? = "Ad"
    /**
     * Default media height, which setMediaHeight replaces with any value as given.
     */
    private var mediaHeight = 120

    open fun createAdChoicesView(context: Context): View? {
        return null
    }

    open fun isVideoEnabled(): Boolean {
        return videoEnabled
    }

    open fun getAspectRatio(): Float {
        return aspectRatio
    }

    fun getMediaHeight(): Int {
        return mediaHeight
    }

    open fun getCover(): Drawable? {
        return cover
    }

    open fun getCoverUri(): Uri? {
        return coverUri
    }

    /**
     * The view shows the cover: a drawable wins over the URI, and null is returned when both are
     * absent.
     */
    open fun createMediaView(context: Context): View? {
        return getCover()?.let { icon ->
            ImageView(context).apply {
                setImageDrawable(icon)
            }
        } ?: getCoverUri()?.let { uri ->
            ImageView(context).apply {
                // The ImageView is returned here, and ImageLoader is handed the URI to fill it.
                ImageLoader.loadImage(uri, this)
            }
        }
    }

    fun addToContainer(container: ViewGroup, toView: NativeAdView) {
        // The NativeAdView attaches itself, and this content takes no part.
        toView.attach(container)
    }

    fun createNativeView(agent: MediationAgent, size: AdPlacement): View? {
        try {
            // Uses the application context, so the view holds no Activity taken from the agent's
            // context.
            val view = NativeAdView(agent.context.applicationContext)
            NativeAdBinder.bind(view, this, size)
            // The view keeps only a weak reference, so it does not keep this content alive.
            view.pendingAd = WeakReference(this)
            // Reported once the caller has given the view to the agent, which counts as loaded
            // only with a view.
            AdExecutor.post { agent.onAdLoaded() }
            return view
        } catch (t: Throwable) {
            // A bind failure becomes a load failure with code 0. A null throwable message is
            // replaced by the code's message, and delay -1 sends it through the update executor.
            agent.onAdFailedToLoad(t.message, 0)
            try {
                // Guarded so that a failing destroy() only logs a warning and null is still
                // returned.
                destroy()
            } catch (ignore: Throwable) {
                agent.warning("Destroy Native content failed: $ignore")
            }
        }
        return null
    }

    open fun setVideoEnabled(videoEnabled: Boolean) {
        this.videoEnabled = videoEnabled
    }

    open fun setTitle(title: String?) {
        this.title = title
    }

    open fun setIcon(icon: Drawable?) {
        this.icon = icon
    }

    open fun setIconUri(uri: Uri?) {
        iconUri = uri
    }

    open fun setAspectRatio(ratio: Float) {
        aspectRatio = ratio
    }

    fun setMediaHeight(height: Int) {
        mediaHeight = height
    }

    open fun setCover(cover: Drawable?) {
        this.cover = cover
    }

    open fun setCoverUri(uri: Uri?) {
        coverUri = uri
    }

    open fun setPrice(price: String?) {
        this.price = price
    }

    fun setFormattedCount(count: Int) {
        setCountText(when {
            // Counts are floored to whole units: 999 gives null, 1500 gives "1K" and 2,500,000
            // gives "2M". Negative counts also give null.
            count < 1000 -> null
            count < 1_000_000 -> (count / 1000).toString() + "K"
            else -> (count / 1_000_000).toString() + "M"
        })
    }

    open fun setCountText(count: String?) {
        countText = count
    }

    open fun setRating(rating: Double?) {
        this.rating = rating
    }

    open fun setStore(store: String?) {
        this.store = store
    }

    open fun setAdLabelVisible(visible: Boolean) {
        adLabelVisible = visible
    }

    open fun setAdLabel(label: String?) {
        adLabel = label
    }

    open fun setSponsoredBy(name: String?) {
        sponsoredBy = name
    }

    open fun setBody(body: String?) {
        this.body = body
    }

    open fun setCallToAction(cta: String?) {
        callToAction = cta
    }

    @Throws(NativeAdException::class)
    open fun bindView(view: NativeAdView) { }
}
