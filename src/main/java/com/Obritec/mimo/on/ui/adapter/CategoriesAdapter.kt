/*
 * Shows a fixed list of categories as chips and keeps one of them drawn as selected, starting with
 * the first. A tap on a chip records its position in selectedPosition and asks the list to redraw
 * both the old and the new row, so that bind updates their checked state. It then passes the
 * tapped category to the caller.
 */
package com.Obritec.mimo.on.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.Obritec.mimo.on.R
import com.google.android.material.chip.Chip

class CategoriesAdapter(
    private val categories: List<Category>,
    private val onCategorySelected: (Category) -> Unit
) : RecyclerView.Adapter<CategoriesAdapter.CategoryViewHolder>() {

    /**
     * This is the index into categories of the chip drawn as checked. Only chip taps change it,
     * and it starts at 0 so the first category is selected, while an empty list matches nothing.
     */
    var selectedPosition = 0
        private set

    inner class CategoryViewHolder(private val chip: Chip) : RecyclerView.ViewHolder(chip) {
        fun bind(category: Category, isSelected: Boolean) {
            chip.text = category.name
            chip.isChecked = isSelected
            chip.isSelected = isSelected

            chip.setOnClickListener {
                val previousPosition = selectedPosition
                // adapterPosition is read when the tap happens, not when bind runs, so the stored
                // index follows the holder's current place in the list.
                selectedPosition = adapterPosition

                // Update UI for previous and current selections
                notifyItemChanged(previousPosition)
                notifyItemChanged(selectedPosition)

                // Call the callback
                onCategorySelected(category)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        val chip = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_category, parent, false) as Chip
        return CategoryViewHolder(chip)
    }

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        holder.bind(categories[position], position == selectedPosition)
    }

    override fun getItemCount(): Int = categories.size


}
