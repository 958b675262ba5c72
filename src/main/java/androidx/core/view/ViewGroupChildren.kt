/*
 * Lets a ViewGroup be used as a Sequence<View>; each iterator() call builds a new
 * ViewGroupChildIterator over viewGroup.
 */
package androidx.core.view

import android.view.View
import android.view.ViewGroup

class ViewGroupChildren(val viewGroup: ViewGroup) : Sequence<View> {
    override fun iterator(): Iterator<View> {
        return ViewGroupChildIterator(viewGroup)
    }
}
