package de.renmezo.oasisplayer.player

import androidx.media3.common.C
import androidx.media3.common.ParserException
import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy
import androidx.media3.exoplayer.upstream.Loader
import java.io.FileNotFoundException
import java.io.IOException
import java.net.MalformedURLException

class CustomLoadErrorHandlingPolicy : DefaultLoadErrorHandlingPolicy() {

    /**
     * Non-fatal load errors are retried without limit; fatal errors are not retried
     * because [getRetryDelayMsFor] returns an unset delay for them.
     */
    override fun getMinimumLoadableRetryCount(dataType: Int) = Int.MAX_VALUE

    /**
     * Linear backoff capped at 5000 ms. The first failure retries after 0 ms and the second after
     * 1000 ms. From the sixth failure on, the delay stays at 5000 ms.
     */
    override fun getRetryDelayMsFor(loadErrorInfo: LoadErrorHandlingPolicy.LoadErrorInfo): Long {
        return if (isFatal(loadErrorInfo.exception)) {
            // An unset delay means no retry, so the error surfaces as fatal.
            C.TIME_UNSET
        } else {
            ((loadErrorInfo.errorCount - 1) * 1000L).coerceAtMost(MAX_RETRY_DELAY_MILLISECONDS)
        }
    }

    companion object {
        private const val MAX_RETRY_DELAY_MILLISECONDS = 5000L

        /**
         * Returns true if the exception or its direct cause is a known fatal exception:
         * - ParserException
         * - MalformedURLException
         * - FileNotFoundException
         * - UnexpectedLoaderException
         */
        fun isFatal(exception: IOException): Boolean {
            // Only the exception and its immediate cause are checked. A fatal type nested deeper
            // in the cause chain is retried like any other error.
            return isFatalHelper(exception) || (exception.cause?.let { isFatalHelper(it) } == true)
        }

        private fun isFatalHelper(t: Throwable): Boolean {
            return t is ParserException || t is MalformedURLException || t is FileNotFoundException || t is Loader.UnexpectedLoaderException
        }
    }
}
