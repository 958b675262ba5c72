/*
 * Wraps a thrown exception in Failure. exceptionOf returns the wrapped exception for a Failure and
 * null for any other value.
 */
package stdlib

import java.io.Serializable

class Outcome<out T> : Serializable {

    class Failure(val exception: Throwable) : Serializable {
        /**
         * Two failures are equal when their exceptions are equal.
         */
        override fun equals(other: Any?): Boolean = other is Failure && exception == other.exception

        override fun hashCode(): Int = exception.hashCode()

        override fun toString(): String = "Failure($exception)"
    }

    companion object {

        fun exceptionOf(outcome: Any?) = when (outcome) {
            is Failure -> outcome.exception
            else -> null
        }
    }
}
