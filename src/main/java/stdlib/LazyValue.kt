/*
 * Thread-safe lazy value using double-checked locking. A volatile sentinel marks the unset state.
 * The first caller inside the lock runs the initializer, and later reads return the cached value
 * without locking.
 */
package stdlib

import java.io.Serializable

internal class LazyValue<out T>(initializer: () -> T) : kotlin.Lazy<T>, Serializable {
    private var initializer: (() -> T)? = initializer

    @Volatile private var cachedValue: Any? = UninitializedValue

    override val value: T get() {
        val thisValue = cachedValue
        if (thisValue !== UninitializedValue) {
            @Suppress("UNCHECKED_CAST")
            return thisValue as T
        }

        synchronized(this) {
            val thatValue = cachedValue
            if (thatValue !== UninitializedValue) {
                @Suppress("UNCHECKED_CAST")
                return thatValue as T
            } else {
                // If this throws, nothing is cached and the next read tries again.
                val initialize = initializer!!()
                cachedValue = initialize
                // Dropping the initializer releases what it captured, since it is never needed
                // once the value is set.
                initializer = null
                return initialize
            }
        }
    }

    override fun isInitialized(): Boolean = cachedValue !== UninitializedValue

    override fun toString(): String = if(isInitialized()) value.toString() else "Lazy value not initialized yet."

}
