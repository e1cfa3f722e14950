/*
 * Shows the mediation networks for one ad type as a list of colored HTML rows, where tapping a row
 * toggles that network's ignore mode. Statuses and network info come from CASTestActivity.manager
 * as two lists read by the same row position. While attached to a RecyclerView the adapter listens
 * for status changes. A change of the same list size refreshes only the matching row, while any
 * other change reloads both lists and redraws everything. UI notifications are posted through
 * CASHandler.main.
 */
package com.cleversolutions.ads.testsuit

import android.os.Build
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.cleversolutions.ads.AdStatusHandler
import com.cleversolutions.ads.AdStatusListener
import com.cleversolutions.ads.AdType
import com.cleversolutions.basement.CASHandler

class MediationRecyclerViewAdapter(private val type: AdType) : RecyclerView.Adapter<MediationRecyclerViewAdapter.ViewHolder>(),
    View.OnClickListener, AdStatusListener {

    /**
     * Statuses and infos are read by the same row position, and an absent manager leaves both
     * empty.
     */
    private var statuses = CASTestActivity.manager?.getMediationStatus(type) ?: emptyList()
    private var infos = CASTestActivity.manager?.getMediationOrder(type) ?: emptyList()
    private var views = arrayOfNulls<ViewHolder>(statuses.size)

    override fun onClick(v: View?) {
        v?.let {
            // The tag is the position stored by onBindViewHolder.
            val index = it.tag as Int
            val status = statuses[index]
            status?.toggleIgnoreMode()
        }
    }

    override fun onAdStatusChanged(status: AdStatusHandler) {
        // Changes for other ad types are ignored.
        if (status.getAdType() != type) return
        val newList = CASTestActivity.manager?.getMediationStatus(type) ?: return
        // When the size is unchanged, infos is kept and only the row whose identifier matches is
        // redrawn. A missing identifier falls through to a full reload.
        if (newList.size == statuses.size) {
            val index = infos.indexOfFirst { it.identifier == status.getIdentifier() }
            if (index > -1) {
                statuses = newList
                // No need to update full list
                CASHandler.main { notifyItemChanged(index) }
                return
            }
        }
        // Full reload: both lists and the holder array are rebuilt together so their sizes match.
        statuses = newList
        infos = CASTestActivity.manager?.getMediationOrder(type) ?: emptyList()
        views = arrayOfNulls(statuses.size)
        notifyDataSetChangedMainThread()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.fragment_mediation_item, parent, false)
        return ViewHolder(view).also {
            // One shared click listener serves every row and tells rows apart by the view tag.
            it.mView.setOnClickListener(this)
        }
    }

    private fun notifyDataSetChangedMainThread() {
        CASHandler.main { notifyDataSetChanged() }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        // The listener is registered only while attached and removed in
        // onDetachedFromRecyclerView, so updates arrive only while the list can be shown.
        CASTestActivity.manager?.onStatusChanged?.add(this)
        super.onAttachedToRecyclerView(recyclerView)
        // Reloads current data on attach in case it changed while detached.
        CASTestActivity.manager?.getMediationStatus(type)?.let {
            statuses = it
            infos = CASTestActivity.manager?.getMediationOrder(type) ?: emptyList()
            views = arrayOfNulls(statuses.size)
            notifyDataSetChangedMainThread()
        }
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        CASTestActivity.manager?.onStatusChanged?.remove(this)
        super.onDetachedFromRecyclerView(recyclerView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val status = statuses[position]
        val info = infos[position]
        views[position] = holder
        val name = StringBuilder()
        when {
            // Grey marks null or not-ready statuses, green marks a cached ad, and red marks
            // anything else.
            status == null || status.getStatus() == "Pending" || status.getStatus() == "Init failed" || status.getStatus() == "Not supported" || status.getStatus() == "Awake" -> {
                name.append("<font color='#646464'>")
            }
            status.isAdCached() -> {
                name.append("<font color='#008000'>")
            }
            else -> {
                name.append("<font color='#ff0000'>")
            }
        }
        // Rows are numbered from 1, so position 0 with lvl 2 starts as "1. identifier</font>
        // lvl2".
        name.append(position + 1)
        name.append(". ")
        name.append(info.identifier)
        name.append("</font>")
        if (info.lvl != 0) {
            name.append(" lvl")
            name.append(info.lvl)
        }
        // A null status is labeled Pending, and no version or error is shown.
        if (status == null) {
            name.append(": Pending")
        } else {
            if (status.getStatus().isNotEmpty()) {
                name.append(": ")
                name.append(status.getStatus())
            }
            name.append('(')
            name.append(status.getVersionInfo())
            name.append(')')
            if (status.getError().isNotEmpty()) {
                name.append('[')
                // Newlines are stripped so the error stays on one line inside the brackets.
                val errorFilter = status.getError().replace("\n", "")
                name.append(errorFilter)
                name.append(']')
            }
        }
        // API 24 and above use the flagged fromHtml overload, and older versions fall back to the
        // deprecated one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            holder.mContentView.text = Html.fromHtml(
                name.toString(),
                Html.FROM_HTML_MODE_COMPACT or Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV
            )
        else
            @Suppress("DEPRECATION")
            holder.mContentView.text = Html.fromHtml(name.toString())
        holder.mDescriptionView.text = info.settings.replace("\n", "")
        // Stores the position for onClick.
        holder.mView.tag = position
    }

    /**
     * The count follows statuses, and infos is read at the same positions in onBindViewHolder.
     */
    override fun getItemCount(): Int = statuses.size

    class ViewHolder(val mView: View) : RecyclerView.ViewHolder(mView) {
        val mContentView: TextView = mView.findViewById(R.id.content)
        val mDescriptionView: TextView = mView.findViewById(R.id.description)

        override fun toString(): String {
            return super.toString() + " '" + mContentView.text + "'"
        }
    }
}
