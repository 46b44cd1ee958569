package com.velvovik.internal

import android.graphics.BitmapFactory
import android.net.Uri
import android.widget.ImageView
import com.velvovik.sdk.base.AdExecutor
import java.lang.ref.WeakReference
import java.net.URL

/**
 * Loads the image of a native ad asset into a view: web images on the dispatcher thread, other
 * URIs through the view itself.
 */
internal object ImageLoader {

    @JvmStatic
    fun loadImage(uri: Uri, view: ImageView) {
        // Any URI that is not http or https, such as a content or file one, is handed straight to
        // the view on the calling thread.
        if (uri.scheme != "http" && uri.scheme != "https") {
            view.setImageURI(uri)
            return
        }
        // Held weakly, so a pending download does not keep a view that has gone away. The bitmap
        // is then dropped.
        val viewRef = WeakReference(view)
        AdExecutor.postOnBackground {
            try {
                val bitmap = URL(uri.toString()).openStream().use { BitmapFactory.decodeStream(it) }
                // A stream that does not decode gives null and leaves the view as it was, with
                // nothing logged.
                if (bitmap != null) AdExecutor.postOnMainThread { viewRef.get()?.setImageBitmap(bitmap) }
            } catch (e: Exception) {
                ExceptionLogger.log(e, "Load image $uri: ", "CAS.AI", null)
            }
        }
    }
}
