/*
 * Loads two cutin images with Glide into their ImageViews and runs showCutinAction once both
 * requests have delivered a ready resource. Both requests share one listener, and that listener
 * shares one atomic flag. The first ready image sets the flag, and the second one triggers the
 * callback. A failed load leaves the flag untouched.
 */
package de.renmezo.oasisplayer.widget.video

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import de.renmezo.oasisplayer.R
import timber.log.Timber
import java.util.concurrent.atomic.AtomicBoolean

internal class CutinImageLoader(private val showCutinAction: () -> Unit) {

    /**
     * Becomes true when the first image is ready and is never reset.
     */
    private val firstCutinRequestFinished = AtomicBoolean(false)

    private val cutinListener = object : RequestListener<Drawable> {

        // Returning false lets Glide handle the failure on the target itself. The flag is not
        // changed here.
        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Drawable>,
            isFirstResource: Boolean
        ): Boolean = false

        override fun onResourceReady(
            resource: Drawable,
            model: Any,
            target: Target<Drawable>,
            dataSource: DataSource,
            isFirstResource: Boolean
        ): Boolean {
            (resource as? GifDrawable)?.setLoopCount(1) // play the GIF only once
            // wait for the first cutin before showing
            if (firstCutinRequestFinished.getAndSet(true)) {
                // getAndSet returns the previous value. The first ready image gets false and only
                // sets the flag. The second gets true and shows the cutin.
                showCutinAction()
            }
            // Returning false lets Glide still put the drawable into the ImageView.
            return false
        }
    }

    // Loads both cutin images; the cutin is shown once both requests have finished.
    fun loadCutins(
        leftCutinUrl: String,
        bottomCutinUrl: String,
        containerView: View,
        bottomCutin: ImageView,
        leftCutin: ImageView
    ) {
        // The flag only turns true after an image has arrived, so this check sees earlier calls
        // only from that point on.
        if (firstCutinRequestFinished.get()) {
            Timber.w("Cutin loading already triggered!")
            return
        }

        // Glide.with(containerView) ties the request to that view's lifecycle.
        Glide.with(containerView)
            .load(bottomCutinUrl)
            .listener(cutinListener)
            .placeholder(R.color.black)
            .into(bottomCutin)

        Glide.with(containerView)
            .load(leftCutinUrl)
            .listener(cutinListener)
            .placeholder(R.color.black)
            .into(leftCutin)
    }
}
