package com.skydoves.baserecyclerviewadapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.recyclerview.widget.RecyclerView

/**
 * Each position in the flat list maps to one row of one section in sections; the position count is the
 * sum of all section sizes.
 */
abstract class BaseAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>(), LifecycleObserver {

    val sections: ArrayList<List<Any>> = ArrayList()

    abstract fun layout(sectionRow: SectionRow): Int

    abstract fun viewHolder(viewType: Int, view: View): BaseViewHolder

    override fun getItemCount(): Int =
        sections.sumBy { sectionData ->
            sectionData.size
        }

    override fun getItemViewType(position: Int): Int =
        layout(sectionRow(position))

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val baseViewHolder = holder as BaseViewHolder
        val sectionRow = sectionRow(position)
        val bindingModel = sections[sectionRow.section][sectionRow.row]

        // Exceptions thrown by bind are printed, not rethrown.
        try {
            baseViewHolder.bind(bindingModel)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreateViewHolder(
        viewGroup: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(viewGroup.context)
        // viewType is passed as the layout resource to inflate, so every value returned by layout must
        // be a layout id.
        val itemView = inflater!!.inflate(viewType, viewGroup, false)
        return viewHolder(viewType, itemView)
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        holder as BaseViewHolder
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        holder as BaseViewHolder
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroyed() {
        // After ON_DESTROY, getItemCount returns 0.
        sections.clear()
    }

    /**
     * Maps a flat position to a section index (section) and a row within it (row). With section sizes 2
     * and 3, position 3 gives section 1, row 1.
     */
    fun sectionRow(position: Int): SectionRow {
        val sectionRow = SectionRow()
        var pos = position
        sections.forEach { section ->
            section.forEach {
                if (pos == 0) return sectionRow
                pos--
                sectionRow.row++
            }
            sectionRow.section++
            sectionRow.row = 0
        }
        // Reached when position is negative or not below getItemCount.
        throw RuntimeException("Position $position not found in sections")
    }
}
