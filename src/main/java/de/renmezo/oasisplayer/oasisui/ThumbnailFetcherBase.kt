package de.renmezo.oasisplayer.oasisui

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect

import de.renmezo.oasisplayer.network.NetworkClient
import de.renmezo.oasisplayer.network.await
import timber.log.Timber

import java.io.InputStream
import java.util.concurrent.CancellationException

import kotlin.reflect.KSuspendFunction2

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

import okhttp3.OkHttpClient
import okhttp3.Request

abstract class ThumbnailFetcherBase : ThumbnailFetcher {

    /**
     * Url of the thumbnail source. Setting a new value drops the cached sprite and calls [update].
     */
    final override var url: String? = null
        set(value) {
            // Assigning the same url again keeps the cached sprite and skips update().
            if (value == field) {
                return
            }
            field = value
            // Cancels a sprite fetch still running for the old url, so it cannot finish into a
            // cache that no longer applies.
            spriteCache?.second?.cancel()
            spriteCache = null
            update()
        }

    /**
     * Size of the border (frame) around the thumbnail. Set it to 0 remove the border. The default
     * value is 0.
     */
    override var borderSize: Int = 0

    /**
     * Color of the border (frame) around the thumbnail. The default value is Color.WHITE.
     */
    override var borderColor: Int = Color.WHITE

    /**
     * [CoroutineScope] to run coroutines in.
     */
    internal var scope: CoroutineScope = MainScope()

    /**
     * [OkHttpClient] to use for HTTP requests.
     */
    internal var okHttpClient: OkHttpClient = NetworkClient.okHttpClient

    /**
     * Suspendable function to get a [Bitmap] object from a [InputStream].
     * [BitmapFactory.decodeStream] will be called to get the bitmap.
     */
    internal var decodeBitmapFunc: suspend (stream: InputStream) -> Bitmap? = { stream: InputStream ->
        withContext(Dispatchers.Default) {
            BitmapFactory.decodeStream(stream)
        }
    }

    /**
     * Suspendable function to get the thumbnail bitmap from the sprite and the corresponding [Rect].
     * This function will create the bitmap and draw the border.
     */
    internal var extractThumbnailBitmapFunc: KSuspendFunction2<Bitmap, Rect, Bitmap> = this::extractThumbnailFromSprite

    /**
     * Get thumbnail for the given position [pos].
     * @param pos The position of the thumbnail
     * @return The thumbnail of type [Bitmap]. `null` if no thumbnail available.
     */
    override suspend fun getThumbnail(pos: Double): Bitmap? {
        val (url, rect) = getThumbnailData(pos) ?: return null
        val sprite = getOrFetchSprite(url) ?: return null
        return extractThumbnailBitmapFunc(sprite, rect)
    }

    /**
     * @return [ThumbnailData] for the given position [pos] or null if no thumbnail available.
     */
    abstract suspend fun getThumbnailData(pos: Double): ThumbnailData?

    /**
     * Update internal data fields. Called when [url] changes.
     */
    protected abstract fun update()

    /**
     * Holds only one sprite, keyed by its url. Callers asking for the same url share one Deferred,
     * so the sprite is fetched once.
     */
    private var spriteCache: Pair<String, Deferred<Bitmap?>>? = null

    private suspend fun getOrFetchSprite(url: String):Bitmap? {
        spriteCache?.let { (cachedUrl, cachedSprite) ->
            if (cachedUrl == url) {
                return cachedSprite.await()
            }
        }
        // A different url replaces the entry. Callers still awaiting the old sprite get a
        // cancellation.
        spriteCache?.second?.cancel()

        // Runs in the fetcher's scope rather than the caller's, so one cancelled caller does not
        // abort the shared fetch.
        val newSprite = scope.async {
            fetchSprite(url)
        }

        // Stored before awaiting so that concurrent calls for this url reuse the same fetch.
        spriteCache = Pair(url, newSprite)

        Timber.d("Fetching thumbnail sprite (url = $url)...")
        val sprite = try {
            newSprite.await()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            Timber.w(e, "Cannot fetch thumbnail sprite (url = $url)")
            return null
        }
        Timber.d("Thumbnail sprite fetched")
        return sprite
    }

    private suspend fun fetchSprite(url: String): Bitmap? {
        val spriteRequest = Request.Builder()
                .url(url)
                .build()
        val response = okHttpClient.newCall(spriteRequest).await()
        response.use {
            response.body?.byteStream()?.let { stream ->
                return decodeBitmapFunc(stream)
            }
        }
        return null
    }

    private suspend fun extractThumbnailFromSprite(sprite: Bitmap, rect: Rect): Bitmap {
        return withContext(Dispatchers.Default) {
            // rect must lie within the sprite, otherwise createBitmap throws.
            val croppedBitmap = Bitmap.createBitmap(sprite, rect.left, rect.top, rect.width(), rect.height())
            if (borderSize <= 0) {
                croppedBitmap
            } else {
                // The border is added on every side: a 160x90 crop with borderSize 2 becomes
                // 164x94.
                val newWidth = croppedBitmap.width + 2 * borderSize
                val newHeight = croppedBitmap.height + 2 * borderSize
                val thumbnailWithBorder = Bitmap.createBitmap(newWidth, newHeight, croppedBitmap.config)
                val canvas = Canvas(thumbnailWithBorder)
                canvas.drawColor(borderColor)
                // Offset by borderSize so the fill color stays visible as a frame of that width on
                // all four sides.
                canvas.drawBitmap(croppedBitmap, borderSize.toFloat(), borderSize.toFloat(), null)
                thumbnailWithBorder
            }
        }
    }

    data class ThumbnailData(val url: String, val rect: Rect)
}
