package androidx.core.view

import android.view.View
import android.view.ViewGroup

class ViewGroupChildIterator(val viewGroup: ViewGroup) : MutableIterator<View> {
    var index = 0
    override fun hasNext(): Boolean = index < viewGroup.childCount
    override fun next(): View = viewGroup.getChildAt(index++) ?: throw IndexOutOfBoundsException()
    /**
     * Removes the child last returned by next; decrementing index keeps the following child from being
     * skipped.
     */
    override fun remove() = viewGroup.removeViewAt(--index)
}
