/*
 * Binds intro pages to a RecyclerView and plays a fade-and-slide title animation on the one page
 * marked selected. The adapter keeps the attached RecyclerView so setSelectedIndex can reach a
 * holder that is already bound. A holder bound later starts the animation in onBindViewHolder
 * instead. Every animation start and end goes to onAnimListener. Pages that are not selected have
 * any running animation cancelled and their title reset to rest.
 */
package com.zalnevik.aar.ui.feature.nativead.onboarding.intro

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.zalnevik.aar.R
import com.zalnevik.aar.ui.feature.nativead.onboarding.intro.model.IntroAdsModel

/**
 * The intro pages. Each shows its picture and title; the title of the selected page fades and
 * slides in, reporting start and end to onAnimListener.
 *
 * pageCount and onPageTimeout are taken from the activity's call; the pages need neither.
 */
class IntroAdsAdapter(
    private val onAnimListener: IntroTextAnimListener,
    @Suppress("UNUSED_PARAMETER") pageCount: Int,
    @Suppress("UNUSED_PARAMETER") onPageTimeout: (Int) -> Int
) : RecyclerView.Adapter<IntroAdsAdapter.IntroViewHolder>() {

    companion object {
        private const val ANIM_DURATION_MS = 800L
        /**
         * Starting distance below the resting place in dp, turned into pixels per screen; for
         * example 24 dp at density 3 is 72 px.
         */
        private const val ANIM_OFFSET_DP = 24f
    }

    private var items: List<IntroAdsModel> = emptyList()
    /**
     * -1 matches no position, so no bind animates until setSelectedIndex is called.
     */
    private var selectedIndex = -1
    private var recyclerView: RecyclerView? = null

    fun submitData(list: List<IntroAdsModel>) {
        // A copy is stored, so later changes to the caller's list don't alter the pages without
        // another submitData.
        items = list.toList()
        notifyDataSetChanged()
    }

    /**
     * Animates the page's title now if the page is bound, else when it is bound. The pager calls
     * this from inside a layout pass, where a notifyItemChanged rebind would wait for a later one.
     */
    fun setSelectedIndex(index: Int) {
        selectedIndex = index
        // Null when the page isn't bound yet or no RecyclerView is attached; the animation then
        // starts in onBindViewHolder, which compares position with selectedIndex.
        val holder = recyclerView?.findViewHolderForAdapterPosition(index) as? IntroViewHolder
        holder?.let { animateTitle(it.title) }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = null
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IntroViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_intro_ad, parent, false)
        return IntroViewHolder(view)
    }

    override fun onBindViewHolder(holder: IntroViewHolder, position: Int) {
        val item = items[position]
        holder.image.setImageResource(item.imageRes)
        holder.title.setText(item.titleRes)
        // Rebinding the selected page replays the animation, and a recycled holder reused for
        // another position gets its title reset here.
        if (position == selectedIndex) animateTitle(holder.title) else showTitle(holder.title)
    }

    override fun getItemCount(): Int = items.size

    private fun showTitle(title: TextView) {
        // Stops a running animation so it can't finish later and overwrite alpha and translation;
        // withEndAction runs only when an animation finishes, not when it is cancelled here.
        title.animate().cancel()
        title.alpha = 1f
        title.translationY = 0f
    }

    private fun animateTitle(title: TextView) {
        title.animate().cancel()
        title.alpha = 0f
        // For example 24 dp at density 2.75 puts the title 66 px lower before it slides up to 0.
        title.translationY = ANIM_OFFSET_DP * title.resources.displayMetrics.density
        onAnimListener.onAnimStart()
        title.animate()
            .alpha(1f)
            .translationY(0f)
            .setDuration(ANIM_DURATION_MS)
            .withEndAction { onAnimListener.onAnimEnd() }
            .start()
    }

    class IntroViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * requireViewById throws if the layout lacks the id, so a wrong item layout fails when the
         * holder is created, not at bind.
         */
        val image: ImageView = ViewCompat.requireViewById(view, R.id.img_guide)
        val title: TextView = ViewCompat.requireViewById(view, R.id.tv_title)
    }
}
