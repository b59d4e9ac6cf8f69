/*
 * Shows movies as poster cards in a horizontal strip, each with a title and a rating to one
 * decimal place. Data arrives through ListAdapter.submitList, and MovieDiffCallback decides which
 * rows changed. Each bind starts a Coil request that loads the poster into its ImageView. A tap on
 * the card passes that movie to onMovieClick.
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
import coil.ImageLoader
import coil.request.CachePolicy
import coil.request.ImageRequest
import com.Obritec.mimo.on.R
import com.Obritec.mimo.on.data.model.Movie

class HorizontalMoviesAdapter(
    private val onMovieClick: (Movie) -> Unit
) : ListAdapter<Movie, HorizontalMoviesAdapter.MovieViewHolder>(MovieDiffCallback()) {

    inner class MovieViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val poster: ImageView = itemView.findViewById(R.id.movie_poster)
        private val title: TextView = itemView.findViewById(R.id.movie_title)
        private val ratingText: TextView = itemView.findViewById(R.id.rating_text)

        fun bind(movie: Movie) {
            title.text = movie.title
            // For example, a voteAverage of 7.46 shows as 7.5. String.format uses the default
            // locale, so the decimal mark may be a comma.
            ratingText.text = String.format("%.1f", movie.voteAverage)

            val url = movie.fullPosterPathOriginal
            val imageLoader: ImageLoader = Coil.imageLoader(poster.context)
            val request = ImageRequest.Builder(poster.context)
                .data(url)
                .target(poster)
                .apply {
                    crossfade(true)
                    placeholder(R.drawable.ic_launcher_foreground)
                    error(R.drawable.ic_launcher_foreground)

                    // Target size bhi specify karein
                    size(780, 1170)
                    // This asks Coil for a software bitmap instead of a hardware one.
                    allowHardware(false)
                    memoryCachePolicy(CachePolicy.ENABLED)
                }
                .build()
            // enqueue returns at once and loads in the background. Because the request targets the
            // poster view, a later request for the same view replaces this one.
            imageLoader.enqueue(request)

            // The click listener is set again on each bind, so a recycled holder reports the movie
            // it now shows.
            itemView.setOnClickListener { onMovieClick(movie) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MovieViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_movie_horizontal, parent, false)
        return MovieViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: MovieViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    class MovieDiffCallback : DiffUtil.ItemCallback<Movie>() {
        override fun areItemsTheSame(oldItem: Movie, newItem: Movie): Boolean {
            // Rows match by id. Contents are compared with equals, so a change that equals sees
            // makes DiffUtil rebind that row.
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: Movie, newItem: Movie): Boolean {
            return oldItem == newItem
        }
    }
}
