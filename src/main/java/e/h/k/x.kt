package e.h.k

import android.view.View
import android.view.ViewGroup

class x(val h: ViewGroup) : MutableIterator<View> {
    var g = 0
    override fun hasNext(): Boolean = g < h.childCount
    override fun next(): View = h.getChildAt(g++) ?: throw IndexOutOfBoundsException()
    /**
     * Removes the child last returned by next; decrementing g keeps the following child from being
     * skipped.
     */
    override fun remove() = h.removeViewAt(--g)
}
