package stdlib

import java.io.Serializable

/**
 * Serializable value pair; toString gives "(1, 2)".
 */
data class Pair<out A, out B>(public val first: A, public val second: B) : Serializable {

    /**
     * Returns string representation of the [Pair] including its [first] and [second] components.
     */
    override fun toString(): String = "($first, $second)"
}
