/*
 * Loads an image url into an ImageView with Glide, optionally bypassing the memory cache, and
 * calls back when the image is ready.
 */
package com.torrorix.investtechapp.utils.colors

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

/**
 * Loads images from urls into image views
 */
object ImageLoader {
    /**
     * [onLoaded] runs once the image is shown; a failed load leaves the view as it was.
     */
    fun load(imageView: ImageView, url: String, skipMemoryCache: Boolean, onLoaded: () -> Unit) {
        // Glide.with(view) ties the request to the fragment or activity that holds the view, so it
        // stops with it.
        Glide.with(imageView)
                .load(url)
                .skipMemoryCache(skipMemoryCache)
                .listener(object : RequestListener<Drawable> {
                    // Returning false lets Glide handle the failure itself, e.g. by showing an
                    // error drawable if one is set.
                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean) = false

                    override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                        onLoaded()
                        // Returning false lets Glide still put the image into the view; true would
                        // leave that to this listener.
                        return false
                    }
                })
                .into(imageView)
    }
}
