/*
 * Reports an intrinsic width equal to the inset drawable's intrinsic height plus verticalPadding
 * on each side, giving a square-plus-padding slot; e.g. height 24 with padding 8 yields width 40.
 */
package app.calendar.meeting

import android.graphics.drawable.Drawable
import android.graphics.drawable.InsetDrawable
import androidx.appcompat.view.menu.MenuBuilder

class InsetWidthDrawable(
    val verticalPadding: Int,
    menu: MenuBuilder,
    drawable: Drawable?,
    left: Int,
    top: Int,
    right: Int,
    bottom: Int
) : InsetDrawable(drawable, left, top, right, bottom) {

    override fun getIntrinsicWidth(): Int {
        return super.getIntrinsicHeight() + 2 * verticalPadding
    }
}
