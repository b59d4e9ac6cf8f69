/*
 * Builds a vertical feed where each category row shows a title, a horizontal strip of movies and a
 * "View All" link. An ad slot follows each row whose name is in a fixed set. updateCategories
 * rebuilds the flat items list that getItemViewType, onBindViewHolder and getItemCount all read,
 * so nothing appears until it has run once. Each ad slot starts empty and hidden. Its load
 * callback later fills or removes the slot by the index it had when the list was built.
 */
package com.Obritec.mimo.on.ui.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.Obritec.mimo.on.AdsManager
import com.Obritec.mimo.on.MainActivity
import com.Obritec.mimo.on.NativeAdsManager
import com.Obritec.mimo.on.R
import com.Obritec.mimo.on.data.model.Movie

/**
 * activity is only handed to NativeAdsManager.loadNativeAd, while the "View All" handler uses the
 * row's own context instead.
 */
class CategoryHeadersAdapter(
    private var categories: List<CategoryData>,
    private val onMovieClick: (Movie) -> Unit,
    private val activity: Activity
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        /**
         * These view type codes are matched in onCreateViewHolder, and any other value throws
         * IllegalArgumentException.
         */
        private const val VIEW_TYPE_CATEGORY = 0
        private const val VIEW_TYPE_NATIVE_AD = 1

        // Only show ads for these 4 categories
        private val CATEGORIES_WITH_ADS = setOf("Action", "Comedy", "Drama", "Horror")
    }

    // Combined items list containing both categories and native ads
    private val items = mutableListOf<RecyclerViewItem>()
    /**
     * Holds the indices in items where ad slots were added. It is cleared on each rebuild and
     * loses an entry when that ad fails to load.
     */
    private val nativeAdPositions = mutableSetOf<Int>()

    /**
     * Replaces the data, rebuilds items from scratch and redraws every row. The constructor list
     * is stored, but items stays empty until this method is called.
     */
    fun updateCategories(newCategories: List<CategoryData>) {
        categories = newCategories
        buildItemsList()
        notifyDataSetChanged()
    }

    private fun buildItemsList() {
        items.clear()
        nativeAdPositions.clear()

        // The flag is read once per rebuild, so turning native ads on or off only takes effect on
        // the next updateCategories.
        val isNativeEnabled = NativeAdsManager.isNativeEnabled()

        // For example, categories Action, Romance and Comedy with ads enabled give items as
        // Action, ad at 1, Romance, Comedy, ad at 4.
        categories.forEachIndexed { categoryIndex, categoryData ->
            // Add category item
            items.add(RecyclerViewItem.CategoryItem(categoryData))

            // Show ads only for the 4 specific categories if native ads are enabled
            if (isNativeEnabled && CATEGORIES_WITH_ADS.contains(categoryData.categoryName)) {

                // Placeholder shown until the ad loads
                val nativeAdPosition = items.size

                // A null adView makes NativeAdViewHolder hide the container until a loaded view
                // replaces this entry.
                items.add(RecyclerViewItem.NativeAdItem(null)) // Start with placeholder
                nativeAdPositions.add(nativeAdPosition)

                // Load actual native ad
                NativeAdsManager.loadNativeAd(
                    activity = activity,
                    onAdLoaded = { nativeAdView ->
                        // Update specific ad position with loaded ad
                        if (nativeAdPosition < items.size && items[nativeAdPosition] is RecyclerViewItem.NativeAdItem) {
                            // The guard checks that the index is still in range and still holds an
                            // ad slot, because a rebuild can change items before the callback
                            // runs.
                            items[nativeAdPosition] = RecyclerViewItem.NativeAdItem(nativeAdView)
                            notifyItemChanged(nativeAdPosition)
                        }
                    },
                    onAdFailed = {
                        // Remove the failed ad placeholder
                        if (nativeAdPosition < items.size && items[nativeAdPosition] is RecyclerViewItem.NativeAdItem) {
                            // Removing the entry shifts every later item down by one position.
                            items.removeAt(nativeAdPosition)
                            nativeAdPositions.remove(nativeAdPosition)
                            notifyItemRemoved(nativeAdPosition)
                        }
                    }
                )

            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        return when (items[position]) {
            is RecyclerViewItem.CategoryItem -> VIEW_TYPE_CATEGORY
            is RecyclerViewItem.NativeAdItem -> VIEW_TYPE_NATIVE_AD
        }
    }

    /**
     * Ad slots inflate item_native_ad_container, whose root must be a ViewGroup for the cast in
     * NativeAdViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_CATEGORY -> {
                val itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_category_header, parent, false)
                CategoryViewHolder(itemView)
            }
            VIEW_TYPE_NATIVE_AD -> {
                val itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_native_ad_container, parent, false)
                NativeAdViewHolder(itemView)
            }
            else -> throw IllegalArgumentException("Unknown view type: $viewType")
        }
    }

    /**
     * The holder casts rely on getItemViewType having returned the matching type for this same
     * position.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val item = items[position]) {
            is RecyclerViewItem.CategoryItem -> {
                (holder as CategoryViewHolder).bind(item.category)
            }
            is RecyclerViewItem.NativeAdItem -> {
                (holder as NativeAdViewHolder).bind(item.adView)
            }
        }
    }

    override fun getItemCount(): Int = items.size

    inner class CategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val categoryName: TextView = itemView.findViewById(R.id.category_name)
        private val viewAll: TextView = itemView.findViewById(R.id.view_all_text)
        private val moviesRecycler: RecyclerView = itemView.findViewById(R.id.movies_horizontal_recycler)

        /**
         * A new HorizontalMoviesAdapter is made on each bind, so a recycled holder shows a fresh
         * strip for the new category.
         */
        fun bind(category: CategoryData) {
            categoryName.text = category.categoryName

            // Setup horizontal recycler for movies (show only up to 10)
            val horizontalAdapter = HorizontalMoviesAdapter(onMovieClick)
            moviesRecycler.layoutManager = LinearLayoutManager(itemView.context, RecyclerView.HORIZONTAL, false)
            moviesRecycler.adapter = horizontalAdapter
            // Only the first ten movies are shown; a shorter list is shown as it is.
            horizontalAdapter.submitList(category.movies.take(10))

            // "View All" shows an interstitial, then searches for this category
            viewAll.setOnClickListener {
                // The search runs only after the interstitial callback, and only when the context
                // is a MainActivity and the trimmed name is not empty. If the context is not an
                // Activity, the tap does nothing at all.
                val ctx = itemView.context as? Activity
                if (ctx != null) {
                    AdsManager.showInterstitial(ctx) {
                        if (ctx is MainActivity) {
                            val q = category.categoryName.trim()
                            if (q.isNotEmpty()) {
                                ctx.performSearch(q)
                            }
                        }
                    }
                }
            }

        }
    }

    inner class NativeAdViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val container: ViewGroup = itemView as ViewGroup

        fun bind(nativeAdView: View?) {
            // Holders are reused across slots, so the previous slot's ad view is removed before
            // anything else.
            container.removeAllViews()
            if (nativeAdView != null) {
                // Remove from previous parent if exists
                if (nativeAdView.parent != null) {
                    (nativeAdView.parent as ViewGroup).removeView(nativeAdView)
                }

                // A view can have only one parent, so the ad is detached from any earlier
                // container before it is added here, for example when the slot is bound to a
                // different holder.
                container.addView(nativeAdView)
                container.visibility = View.VISIBLE
            } else {
                // GONE is used rather than INVISIBLE, so an empty or unloaded slot takes up no
                // space in the feed.
                container.visibility = View.GONE
            }
        }
    }
}
