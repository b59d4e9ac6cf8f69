/*
 * Shows TV shows as poster cards with name and rating, and reports a tapped show through
 * onTVShowClick. As a ListAdapter it takes whole new lists and uses TVShowDiffCallback to redraw
 * only the rows whose id or contents changed.
 */
package com.Obritec.mimo.on.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import coil.Coil
import coil.request.ImageRequest
import com.Obritec.mimo.on.R
import com.Obritec.mimo.on.data.model.TVShow

class TVShowsAdapter(
    private val onTVShowClick: (TVShow) -> Unit
) : ListAdapter<TVShow, TVShowsAdapter.TVShowViewHolder>(TVShowDiffCallback()) {

    inner class TVShowViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val poster: ImageView = itemView.findViewById(R.id.tv_show_poster)
        private val name: TextView = itemView.findViewById(R.id.tv_show_name)
        private val ratingText: TextView = itemView.findViewById(R.id.rating_text)

        fun bind(tvShow: TVShow) {
            name.text = tvShow.name
            // Formatted in the default locale with one decimal, so 7.46 shows as 7.5, written with
            // a comma where that locale uses one.
            ratingText.text = String.format("%.1f", tvShow.voteAverage)

            // Coil loads the poster into the view in the background, showing the launcher drawable
            // while loading and when loading fails.
            val request = ImageRequest.Builder(poster.context)
                .data(tvShow.getFullPosterPathOriginal())
                .target(poster)
                .placeholder(R.drawable.ic_launcher_foreground)
                .error(R.drawable.ic_launcher_foreground)
                .build()
            Coil.imageLoader(poster.context).enqueue(request)

            // Set on every bind, replacing the listener a recycled row held, so a tap reports the
            // show bound now.
            itemView.setOnClickListener { onTVShowClick(tvShow) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TVShowViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_tv_show, parent, false)
        return TVShowViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: TVShowViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    /**
     * The same id means the same show; contents compare by data class equality over all fields.
     */
    class TVShowDiffCallback : DiffUtil.ItemCallback<TVShow>() {
        override fun areItemsTheSame(oldItem: TVShow, newItem: TVShow): Boolean {
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: TVShow, newItem: TVShow): Boolean {
            return oldItem == newItem
        }
    }
}
