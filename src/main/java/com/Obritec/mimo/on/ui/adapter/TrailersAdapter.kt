/*
 * Lists videos by name and calls onVideoClick with the tapped one; the list is fixed at
 * construction, and there is no way to update it afterwards.
 */
package com.Obritec.mimo.on.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.Obritec.mimo.on.R
import com.Obritec.mimo.on.data.model.Video

// The details screens build a new adapter for each list of videos.
class TrailersAdapter(
    private val videos: List<Video>,
    private val onVideoClick: (Video) -> Unit
) : RecyclerView.Adapter<TrailersAdapter.TrailerViewHolder>() {

    inner class TrailerViewHolder(private val name: TextView) : RecyclerView.ViewHolder(name) {
        fun bind(video: Video) {
            name.text = video.name
            name.setOnClickListener { onVideoClick(video) }
        }
    }

    /**
     * The item layout's root must be a TextView, or the cast throws; the holder uses that view as
     * its whole row.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TrailerViewHolder {
        val name = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_trailer, parent, false) as TextView
        return TrailerViewHolder(name)
    }

    override fun onBindViewHolder(holder: TrailerViewHolder, position: Int) {
        holder.bind(videos[position])
    }

    override fun getItemCount(): Int = videos.size
}
