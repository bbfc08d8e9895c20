/*
 * A small dependency container that stores constants, singleton factories and prototype factories
 * by class. Lookups run under the locator's own lock, and singleton results are cached in the same
 * map as constants. start and stop pass the lifecycle on to cached Restartable instances, and
 * objects created while started are started at once.
 */
package de.renmezo.oasisplayer.oasisui.servicelocator

import de.renmezo.oasisplayer.oasisui.Restartable

class ServiceLocator {
    private val prototypeFactories: MutableMap<Class<*>, (ServiceLocator) -> Any?> = mutableMapOf()
    private val singletonFactories: MutableMap<Class<*>, (ServiceLocator) -> Any?> = mutableMapOf()
    /**
     * Holds constants and cached singleton results, and may hold null for a type, which still
     * counts as present.
     */
    private val instances: MutableMap<Class<*>, Any?> = mutableMapOf()

    private var isStarted = false

    fun <T : Any> constant(clazz: Class<T>, instance: T) {
        instances[clazz] = instance
    }

    inline fun <reified T : Any> constant(instance: T) = constant(T::class.java, instance)

    fun <T : Any> prototype(clazz: Class<T>, factory: (ServiceLocator) -> T) {
        prototypeFactories[clazz] = factory
    }

    inline fun <reified T : Any> prototype(noinline factory: (ServiceLocator) -> T) =
        prototype(T::class.java, factory)

    fun <T : Any> singleton(clazz: Class<T>, factory: (ServiceLocator) -> T) {
        singletonFactories[clazz] = factory
    }

    inline fun <reified T : Any> singleton(noinline factory: (ServiceLocator) -> T) =
        singleton(T::class.java, factory)

    @Suppress("UNCHECKED_CAST")
    fun <T> getOrNull(clazz: Class<T>): T? =
        synchronized(this) {
            // Checking this map first means a constant or cached singleton wins over any factory
            // registered for the same class.
            if (instances.contains(clazz)) {
                instances[clazz]
            } else {
                // A prototype factory takes precedence over a singleton factory for the same
                // class. An unknown class makes getOrNull return null without caching anything.
                prototypeFactories
                    .getOrElse(clazz) { singletonFactories.getOrElse(clazz) { return null } }
                    .let { factory ->
                        val result = evaluateFactory<Any>(factory)

                        // Only singleton results are cached; prototypes yield a new instance each time
                        if (!prototypeFactories.contains(clazz)) {
                            // A singleton factory that returns null has that null cached, so later
                            // calls return null without running the factory again.
                            instances[clazz] = result
                        }

                        result
                    }
            }
        } as T?

    inline fun <reified T : Any> getOrNull() = getOrNull(T::class.java)

    @Suppress("UNCHECKED_CAST")
    private fun <T : Any> evaluateFactory(factory: (ServiceLocator) -> Any?): T =
        (factory(this) as T).also {
            when {
                // Prototype instances are not kept in instances, so later stop calls never reach
                // them.
                isStarted && it is Restartable -> it.start()
            }
        }

    /**
     * Both an unregistered type and a registered entry whose value is null end in this exception.
     */
    operator fun <T : Any> get(clazz: Class<T>) =
        getOrNull(clazz) ?: throw IllegalStateException("Instance or factory for type `${clazz.name}` doesn't exist.")

    inline fun <reified T : Any> get() = get(T::class.java)

    fun start() {
        synchronized(this) {
            (isStarted == false).let {
                if (it) {
                    isStarted = true

                    instances.values.forEach {
                        val restartable = it as? Restartable

                        restartable?.start()
                    }
                }
            }
        }
    }

    fun stop() {
        synchronized(this) {
            (isStarted == true).let {
                if (it) {
                    isStarted = false

                    instances.values.forEach {
                        val restartable = it as? Restartable

                        restartable?.stop()
                    }
                }
            }
        }
    }
}
