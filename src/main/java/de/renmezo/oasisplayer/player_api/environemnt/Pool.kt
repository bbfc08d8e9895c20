/*
 * Keeps a stock of up to capacity pre-created instances so callers can usually take one without
 * waiting for creation. get pops an instance under the mutex, or creates one directly when the
 * pool is empty, then launches a background job that tops the pool up one instance at a time. stop
 * cancels those jobs and destroys every pooled instance, and restart follows it with a new refill.
 * Counters record instances created, creation errors and misses.
 */
package de.renmezo.oasisplayer.player_api.environemnt

import timber.log.Timber
import kotlinx.coroutines.*
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.CoroutineContext

internal class Pool<T>(
        coroutineContext: CoroutineContext,
        private val create: suspend () -> T,
        private val destroy: suspend (T) -> Unit,
        private val capacity: Int = 2,
        private val refillInterval: Long = 0,
) {
    /**
     * The SupervisorJob is a child of the given context's Job, so cancelling that job also cancels
     * refills, while one failing refill does not cancel the others.
     */
    private val scope = CoroutineScope(coroutineContext + SupervisorJob(coroutineContext[Job]))
    private val mutex = Mutex()
    private val pool = mutableListOf<T>()
    var createdTotal: Int = 0
        private set
    private val _errors = AtomicInteger(0)
    val errors get() = _errors.get()
    val instancesInPool: Int
        get() = pool.size
    private val _poolMissed = AtomicInteger(0)
    val poolMissed get() = _poolMissed.get()

    private fun refill(delay: Long) {
        scope.launch {
            Timber.i("starting refill job")
            try {
                // Several refill jobs can run at once, because each get launches one. This
                // unlocked size check is therefore repeated under the lock before adding.
                while (pool.size < capacity) {
                    delay(delay)
                    mutex.withLock {
                        if (pool.size < capacity) {
                            Timber.i("filling pool (${pool.size + 1}/$capacity)")
                            pool.add(create())
                            createdTotal++
                        }
                    }
                }
            } catch(e: CancellationException) {
                // a cancelled refill job releases every pooled instance before rethrowing
                withContext(NonCancellable) {
                    mutex.withLock {
                        pool.forEach {
                            destroy(it)
                        }
                        pool.clear()
                    }
                }
                throw e
            } catch(e: Throwable) {
                Timber.e(e, "error creating instance for pool.")
                _errors.incrementAndGet()
            }
            Timber.i("ending refill job")
        }
    }

    fun start() {
        refill(0)
    }

    suspend fun stop() {
        // Only the children are cancelled, so the scope can still launch refill jobs afterwards.
        scope.coroutineContext[Job]?.cancelChildren()
        withContext(NonCancellable) {
            mutex.withLock {
                pool.forEach {
                    destroy(it)
                }
                pool.clear()
            }
        }
    }

    suspend fun restart() {
        stop()
        refill(refillInterval)
    }

    suspend fun get(): T {
        mutex.withLock {
            val item = if (pool.isNotEmpty()) {
                // Removing the last element makes the pool last-in, first-out.
                pool.removeAt(pool.lastIndex)
            } else {
                _poolMissed.incrementAndGet()
                try {
                    create().also {
                        createdTotal++
                    }
                } catch (e: Throwable) {
                    _errors.incrementAndGet()
                    throw e
                }
            }
            // The refill is launched while this lock is still held, so it cannot add anything
            // until get returns.
            refill(refillInterval)
            return item
        }
    }
}
