/*
 * Shows debug log entries as single text rows of time, level, tag and message; submit swaps the
 * whole list and redraws every row.
 */
package com.zalnevik.aar.utils.debug

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalnevik.aar.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class LogAdapter : RecyclerView.Adapter<LogAdapter.LogViewHolder>() {

    private var items: List<DebugLogBuffer.LogEntry> = emptyList()
    /**
     * One formatter shared by all binds; Locale.US keeps the digits the same on every device.
     */
    private val timeFormat = SimpleDateFormat("HH:mm:ss.SSS", Locale.US)

    class LogViewHolder(val txtLog: TextView) : RecyclerView.ViewHolder(txtLog)

    fun submit(logs: List<DebugLogBuffer.LogEntry>) {
        items = logs
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LogViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_log, parent, false)
        return LogViewHolder(view.findViewById(R.id.txtLog))
    }

    override fun onBindViewHolder(holder: LogViewHolder, position: Int) {
        val entry = items[position]
        // For example, level W, tag Net and message down at 12:00:05.250 gives 12:00:05.250 W/Net:
        // down; the hour follows the device time zone.
        holder.txtLog.text = "${timeFormat.format(Date(entry.time))} ${entry.level}/${entry.tag}: ${entry.message}"
    }

    override fun getItemCount(): Int = items.size
}
