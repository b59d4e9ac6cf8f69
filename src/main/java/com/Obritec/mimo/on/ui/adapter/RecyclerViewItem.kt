package com.Obritec.mimo.on.ui.adapter

import android.view.View

// A row of CategoryHeadersAdapter: a genre with its movies, or a native ad (null until it loads)
sealed class RecyclerViewItem {
    data class CategoryItem(val category: CategoryData) : RecyclerViewItem()
    data class NativeAdItem(val adView: View?) : RecyclerViewItem()
}
