/*
 * Wraps Glide: it loads source into the view, and if that request fails it starts a second request
 * for fallback into the same view.
 */
package io.nn.neun

import android.widget.ImageView
import com.bumptech.glide.Glide

/** Loads pictures into image views: a URL or a drawable id, with what to show when it fails. */
object ImageLoader {
    fun load(view: ImageView, source: Any, fallback: Any) {
        Glide.with(view).load(source).error(Glide.with(view).load(fallback)).into(view)
    }
}
