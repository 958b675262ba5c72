package e.h.k

import android.view.View
import android.view.ViewGroup

class w(val a: ViewGroup) : Sequence<View> {
    override fun iterator(): Iterator<View> {
        // Each call returns a fresh iterator over the direct children, starting at index 0.
        return x(a)
    }
}
