/*
 * Shows language rows in a RecyclerView and reports taps through onClick. The selection lives in
 * the items themselves: setSelectLanguage rebuilds the list with isSelected true only where the
 * ISO code matches, and every bind draws the check mark from that flag. Both submitData and
 * setSelectLanguage redraw every row.
 */
package com.zalnevik.aar.ui.feature.nativead.onboarding.language

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.zalnevik.aar.R

/**
 * The language list: flag, name and a check mark on the picked row. A tap anywhere on a row
 * reports its language.
 */
class LanguageAdapter(
    private val context: Context,
    private val onClick: (LanguageModel) -> Unit
) : RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder>() {

    private var items: List<LanguageModel> = emptyList()

    fun submitData(list: List<LanguageModel>) {
        // Copied, so the caller's list can change without affecting the rows.
        items = list.toList()
        notifyDataSetChanged()
    }

    /** Marks only the given language (matched by its code) as selected. */
    fun setSelectLanguage(language: LanguageModel) {
        // Builds new models instead of changing the old ones; if several rows share the code all
        // are marked, and if none matches, none is.
        items = items.map { it.copy(isSelected = it.isoLanguage == language.isoLanguage) }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LanguageViewHolder {
        // Inflates with the constructor's context, not the parent's, so row styling follows that
        // context.
        val view = LayoutInflater.from(context).inflate(R.layout.item_language, parent, false)
        return LanguageViewHolder(view)
    }

    override fun onBindViewHolder(holder: LanguageViewHolder, position: Int) {
        val item = items[position]
        holder.flag.setImageResource(item.image)
        holder.title.text = item.languageName
        holder.check.setImageResource(
            if (item.isSelected) R.drawable.ic_checked_new else R.drawable.ic_uncheck_new
        )
        // The listener captures the item from this bind, so a tap reports the model as it was last
        // bound, isSelected included.
        holder.itemView.setOnClickListener { onClick(item) }
    }

    override fun getItemCount(): Int = items.size

    class LanguageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val flag: ImageView = ViewCompat.requireViewById(view, R.id.img_language)
        val title: TextView = ViewCompat.requireViewById(view, R.id.tv_title)
        val check: ImageView = ViewCompat.requireViewById(view, R.id.checkbox_language)
    }
}
