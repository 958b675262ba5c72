/*
 * Row holder base that is also a click and long-click listener; subclasses must supply bind and
 * both handlers.
 */
package com.skydoves.baserecyclerviewadapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class BaseViewHolder protected constructor(view: View) : RecyclerView.ViewHolder(view),
    View.OnClickListener, View.OnLongClickListener {
    abstract fun bind(`object`: Any?)
}
