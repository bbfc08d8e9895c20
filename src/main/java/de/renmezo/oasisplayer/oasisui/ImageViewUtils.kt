/*
 * Loads images over HTTP into ImageViews or callback targets, decoding each bitmap at a
 * power-of-two reduction close to the target's size. The non-suspend entry points launch a
 * coroutine in the caller's scope and record it, with the URL and size it was started for, in the
 * view's tag or the target's job field. A repeat request with the same URL and size does nothing,
 * even after the earlier job has finished, while a differing one cancels the old job first.
 * Downloading and decoding run on the IO dispatcher; views are updated on the main thread, and
 * grayscale helpers set or clear a desaturating filter.
 */
package de.renmezo.oasisplayer.oasisui

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.view.View
import android.widget.ImageView
import androidx.annotation.VisibleForTesting
import de.renmezo.oasisplayer.network.NetworkClient
import timber.log.Timber
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Request

internal object ImageViewUtils {

    private val okHttpClient = NetworkClient.okHttpClient

    /**
     * Width and height are read at call time, so a view not yet laid out is recorded as 0x0, which
     * later decodes the image at full size.
     */
    fun fetchImage(scope: CoroutineScope, imageUrl: String, imageView: ImageView, animate: Boolean = false) {
        val imageFetchJob = imageView.tag
        if (imageFetchJob is ImageFetchJob) {
            val (job, url, width, height) = imageFetchJob
            if (url != imageUrl || width != imageView.width || height != imageView.height) {
                job.cancel()
                // Clearing the tag is what sends the recursive call into the else branch; without
                // it the call would keep finding the same stale record.
                imageView.tag = null
                fetchImage(scope, imageUrl, imageView, animate)
            }
        } else {
            imageView.tag = ImageFetchJob(
                    job = scope.launch {
                        fetchImage(imageUrl, imageView, animate)
                    },
                    url = imageUrl,
                    width = imageView.width,
                    height = imageView.height)
        }
    }

    /**
     * Any job value that is not an ImageFetchJob is treated as empty and overwritten.
     */
    fun fetchImage(scope: CoroutineScope, imageUrl: String, customTarget: CustomTarget) {
        val imageFetchJob = customTarget.job
        if (imageFetchJob is ImageFetchJob) {
            val (job, url, width, height) = imageFetchJob
            if (url != imageUrl || width != customTarget.width || height != customTarget.height) {
                job.cancel()
                customTarget.job = null
                fetchImage(scope, imageUrl, customTarget)
            }
        } else {
            customTarget.job = ImageFetchJob(
                    job = scope.launch {
                        fetchImageToTarget(imageUrl, customTarget)
                    },
                    url = imageUrl,
                    width = customTarget.width,
                    height = customTarget.height)
        }
    }

    @VisibleForTesting()
    suspend fun fetchBitmap(imageUrl: String, width: Int, height: Int): Bitmap? {
        return loadBitmap(Request.Builder().url(imageUrl).build(), width, height)
    }

    @VisibleForTesting()
    suspend fun fetchImageToTarget(imageUrl: String, customTarget: CustomTarget) {
        val bitmap = fetchBitmap(imageUrl, customTarget.width, customTarget.height)
        // A failed download or decode yields null, and then the callback is never invoked.
        bitmap?.let {
            customTarget.callback(bitmap)
        }
    }

    @VisibleForTesting()
    suspend fun fetchImage(imageUrl: String, imageView: ImageView, animate: Boolean = false) {
        // After the download the view is read back through a weak reference, and the result is
        // dropped if the view has been collected.
        val weakImageView = WeakReference(imageView)
        val bitmap = fetchBitmap(imageUrl, imageView.width, imageView.height)
        withContext(Dispatchers.Main) {
            val imageView = weakImageView.get() ?: return@withContext
            if (!animate) {
                imageView.setImageBitmap(bitmap)
            } else {
                // Only the empty-to-image and image-to-empty transitions animate, scaling and
                // fading in or out over 300 ms; replacing one image with another just swaps the
                // bitmap.
                if (imageView.drawable == null && bitmap != null) {
                    imageView.alpha = 0f
                    imageView.scaleX = 0f
                    imageView.scaleY = 0f
                    imageView.visibility = View.VISIBLE
                    imageView.animate()
                            .alpha(1f)
                            .scaleX(1f)
                            .scaleY(1f)
                            .setDuration(300)
                            .setListener(null)
                } else if (imageView.drawable != null && bitmap == null) {
                    imageView.animate()
                            .alpha(0f)
                            .scaleX(0f)
                            .scaleY(0f)
                            .setDuration(300)
                            .setListener(null)
                }
                imageView.setImageBitmap(bitmap)
            }
        }
    }

    /**
     * Cancelling and clearing the tag means the next fetchImage for this view always starts a new
     * job instead of matching the old record.
     */
    fun clearImage(imageView: ImageView) {
        val imageFetchJob = imageView.tag
        if (imageFetchJob is ImageFetchJob) {
            imageFetchJob.job.cancel()
            imageView.tag = null
        }
        imageView.setImageDrawable(null)
    }

    fun clearGrayscaleFilter(imageView: ImageView) {
        imageView.colorFilter = null
    }

    fun applyGrayscaleFilter(imageView: ImageView) {
        // An existing filter of any kind is left in place rather than replaced.
        if (imageView.colorFilter == null) {
            val matrix = ColorMatrix()
            matrix.setSaturation(0f)
            imageView.colorFilter = ColorMatrixColorFilter(matrix)
        }
    }

    private suspend fun loadBitmap(request: Request, viewWidth: Int, viewHeight: Int): Bitmap? {
        return withContext(Dispatchers.IO) {
            val options = BitmapFactory.Options()
            val result = try {
                okHttpClient.newCall(request).execute()
            } catch (ex: Throwable) {
                Timber.w("Cannot load image at ${request.url}: $ex")
                return@withContext null
            }
            // The whole body is held in memory because it is decoded twice, first for bounds only
            // and then for pixels.
            val imageBytes = result.body?.byteStream()?.readBytes()
            if (imageBytes != null) {
                options.inJustDecodeBounds = true
                try {
                    BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size, options)
                } catch (ex: Throwable) {
                    Timber.w("Cannot decode image at ${request.url}: $ex")
                    return@withContext null
                }
                // If the bounds decode fails these are -1, which makes calculateInSampleSize
                // return 1.
                val (imageWidth, imageHeight) = options.run { outWidth to outHeight }
                options.inJustDecodeBounds = false
                // A result of 0 for an unmeasured target is treated by BitmapFactory like 1, so no
                // subsampling happens.
                options.inSampleSize = calculateInSampleSize(imageWidth, imageHeight, viewWidth, viewHeight)

                return@withContext try {
                    BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size, options)
                } catch (ex: Throwable) {
                    Timber.w("Cannot decode image at ${request.url}: $ex")
                    null
                }
            }
            return@withContext null
        }
    }

    @VisibleForTesting()
    fun calculateInSampleSize(srcWidth: Int, srcHeight: Int, reqWidth: Int, reqHeight: Int): Int {
        if (reqHeight <= 0 || reqWidth <= 0)
            return 0
        var inSampleSize = 1
        if (srcHeight > reqHeight || srcWidth > reqWidth) {
            val halfHeight: Int = srcHeight / 2
            val halfWidth: Int = srcWidth / 2
            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while (halfHeight / inSampleSize >= reqHeight
                    && halfWidth / inSampleSize >= reqWidth) {
                inSampleSize *= 2
            }
        }
        return inSampleSize
    }

    /**
     * A snapshot of what a running load was started for, compared field by field against the next
     * request.
     */
    private data class ImageFetchJob(val job: Job, val url: String, val width: Int, val height: Int)

    /**
     * The callback runs in the launching scope's context, not necessarily the main thread.
     */
    data class CustomTarget(val width: Int, val height: Int, val callback: (Bitmap) -> Unit, var job: Any? = null)

}
