/*
 * Shows a two-column grid of TV shows for one of four fixed categories or for a typed search, with
 * a horizontal category strip above it and a bottom navigation bar. Category taps, typing and the
 * search key only set the mode fields and ask the view model to load. Results come back through
 * LiveData observers, which push a list to the grid only when it matches the current category or
 * search mode. Category and show taps first go through AdsManager.showInterstitial and act only
 * inside its callback.
 */
package com.Obritec.mimo.on

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.Obritec.mimo.on.ui.adapter.CategoriesAdapter
import com.Obritec.mimo.on.ui.adapter.Category
import com.Obritec.mimo.on.ui.adapter.TVShowsAdapter
import com.Obritec.mimo.on.ui.viewmodel.TVShowsViewModel

class TVShowsActivity : BaseActivity() {
    private lateinit var tvShowsRecyclerView: RecyclerView
    private lateinit var categoriesRecyclerView: RecyclerView
    private lateinit var loadingProgress: ProgressBar
    private lateinit var tvShowsAdapter: TVShowsAdapter
    private lateinit var categoriesAdapter: CategoriesAdapter
    /**
     * The ids here must match the strings checked in loadTVShowsByCategory and in the category
     * observers, or a tap loads nothing.
     */
    private lateinit var categories: List<Category>
    /**
     * While true, only searchResults reach the grid and every category observer drops its list.
     */
    private var isSearchMode = false
    /**
     * The category restored when the search text is cleared; it starts as "popular" to match the
     * first load in onCreate.
     */
    private var currentCategory = "popular"
    private val viewModel: TVShowsViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_main)
        // Edge-to-edge drawing puts content behind the system bars, so the root is padded by their
        // insets to keep views clear of them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        categories = listOf(
            Category("popular", "Popular"),
            Category("trending", "Trending"),
            Category("top_rated", "Top Rated"),
            Category("on_the_air", "On The Air")
        )

        // setupRecyclerViews must run before any observer or search callback reads tvShowsAdapter
        // or loadingProgress, which are lateinit and throw if read while unset.
        setupRecyclerViews()
        setupObservers()
        setupSearch()
        setupNavigation()
        
        // Initialize ads
        AdsManager.initialize(this)
        
        // Matches the default currentCategory, so the popular observer accepts this first result.
        loadTVShowsByCategory("popular")
    }

    private fun setupRecyclerViews() {
        tvShowsRecyclerView = findViewById(R.id.category_headers_recycler_view)
        categoriesRecyclerView = findViewById(R.id.categories_recycler_view)
        loadingProgress = findViewById(R.id.loading_progress)

        // Setup Categories RecyclerView
        categoriesAdapter = CategoriesAdapter(categories) { category ->
            AdsManager.showInterstitial(this) {
                isSearchMode = false
                currentCategory = category.id
                loadTVShowsByCategory(category.id)
            }
        }
        categoriesRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        categoriesRecyclerView.adapter = categoriesAdapter

        // Setup TV Shows RecyclerView
        tvShowsAdapter = TVShowsAdapter { tvShow ->
            AdsManager.showInterstitial(this) {
                // The detail screen receives only the show id, under the "tv_show_id" key.
                val intent = Intent(this, TVShowDetailsActivity::class.java)
                intent.putExtra("tv_show_id", tvShow.id)
                startActivity(intent)
            }
        }
        tvShowsRecyclerView.layoutManager = GridLayoutManager(this, 2)
        tvShowsRecyclerView.adapter = tvShowsAdapter
    }

    private fun loadTVShowsByCategory(categoryId: String) {
        // An id outside these four matches no branch and starts no load.
        when (categoryId) {
            "popular" -> viewModel.loadPopularTVShows()
            "trending" -> viewModel.loadTrendingTVShows()
            "top_rated" -> viewModel.loadTopRatedTVShows()
            "on_the_air" -> viewModel.loadOnTheAirTVShows()
        }
    }

    private fun setupObservers() {
        // Each category list is gated, so a late result for another category is ignored: if
        // "popular" finishes after the user picked "trending", the grid keeps the trending list.
        viewModel.popularTVShows.observe(this) { tvShows ->
            if (currentCategory == "popular" && !isSearchMode) {
                tvShowsAdapter.submitList(tvShows)
            }
        }

        viewModel.trendingTVShows.observe(this) { tvShows ->
            if (currentCategory == "trending" && !isSearchMode) {
                tvShowsAdapter.submitList(tvShows)
            }
        }

        viewModel.topRatedTVShows.observe(this) { tvShows ->
            if (currentCategory == "top_rated" && !isSearchMode) {
                tvShowsAdapter.submitList(tvShows)
            }
        }

        viewModel.onTheAirTVShows.observe(this) { tvShows ->
            if (currentCategory == "on_the_air" && !isSearchMode) {
                tvShowsAdapter.submitList(tvShows)
            }
        }

        // Results from a search that finishes after the query was cleared are dropped, because
        // isSearchMode is false by then.
        viewModel.searchResults.observe(this) { tvShows ->
            if (isSearchMode) {
                tvShowsAdapter.submitList(tvShows)
            }
        }

        // The grid is hidden while loading, so old results never show under the spinner.
        viewModel.isLoading.observe(this) { isLoading ->
            if (isLoading) {
                loadingProgress.visibility = View.VISIBLE
                tvShowsRecyclerView.visibility = View.GONE
            } else {
                loadingProgress.visibility = View.GONE
                tvShowsRecyclerView.visibility = View.VISIBLE
            }
        }

        // A null error shows nothing.
        viewModel.error.observe(this) { errorMessage ->
            if (errorMessage != null) {
                Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun setupSearch() {
        val searchEditText = findViewById<EditText>(R.id.search_edit_text)
        searchEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Runs on every edit, so each keystroke with text starts a new search; "  lost " is
            // trimmed to "lost" first.
            override fun afterTextChanged(s: Editable?) {
                val query = s?.toString()?.trim() ?: ""
                if (query.isNotEmpty()) {
                    isSearchMode = true
                    viewModel.searchTVShows(query)
                } else {
                    // Clearing the field leaves search mode and reloads the last chosen category.
                    isSearchMode = false
                    loadTVShowsByCategory(currentCategory)
                }
            }
        })

        // The search key repeats the search for the current text; an empty query does nothing
        // here.
        searchEditText.setOnEditorActionListener { _, _, _ ->
            val query = searchEditText.text.toString().trim()
            if (query.isNotEmpty()) {
                isSearchMode = true
                viewModel.searchTVShows(query)
            }
            // Returning true marks the editor action as handled.
            true
        }
    }

    private fun setupNavigation() {
        val navMovies = findViewById<View>(R.id.nav_movies)
        val navTv = findViewById<View>(R.id.nav_tv)
        val navMyList = findViewById<View>(R.id.nav_my_list)
        val navSettings = findViewById<View>(R.id.nav_settings)

        // Movies replaces this screen by finishing it, while My List and Settings open on top of
        // it.
        navMovies.setOnClickListener {
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }

        navTv.setOnClickListener {
            // Already on TV shows
        }

        navMyList.setOnClickListener {
            startActivity(Intent(this, MyListActivity::class.java))
        }

        navSettings.setOnClickListener {
            startActivity(Intent(this, SettingsActivity::class.java))
        }

        // Set initial state
        selectNavItem(navTv)
    }

    /**
     * All four items are reset first so that only the selected one stays highlighted.
     */
    private fun selectNavItem(selectedItem: View) {
        resetNavItem(findViewById(R.id.nav_movies))
        resetNavItem(findViewById(R.id.nav_tv))
        resetNavItem(findViewById(R.id.nav_my_list))
        resetNavItem(findViewById(R.id.nav_settings))

        // The first id found inside the selected item wins; for navTv the movies lookup returns
        // null and tv_underline is used.
        val underline = selectedItem.findViewById<View>(R.id.movies_underline) 
            ?: selectedItem.findViewById(R.id.tv_underline)
            ?: selectedItem.findViewById(R.id.my_list_underline)
            ?: selectedItem.findViewById(R.id.settings_underline)
        
        val icon = selectedItem.findViewById<ImageView>(R.id.movies_icon)
            ?: selectedItem.findViewById(R.id.tv_icon)
            ?: selectedItem.findViewById(R.id.my_list_icon)
            ?: selectedItem.findViewById(R.id.settings_icon)

        underline?.visibility = View.VISIBLE
        icon?.setColorFilter(getColor(R.color.green_accent))
    }

    /**
     * Each lookup is null-safe, so only the ids this item actually contains are changed.
     */
    private fun resetNavItem(item: View) {
        item.findViewById<View>(R.id.movies_underline)?.visibility = View.GONE
        item.findViewById<View>(R.id.tv_underline)?.visibility = View.GONE
        item.findViewById<View>(R.id.my_list_underline)?.visibility = View.GONE
        item.findViewById<View>(R.id.settings_underline)?.visibility = View.GONE
        
        item.findViewById<ImageView>(R.id.movies_icon)?.setColorFilter(getColor(R.color.white))
        item.findViewById<ImageView>(R.id.tv_icon)?.setColorFilter(getColor(R.color.white))
        item.findViewById<ImageView>(R.id.my_list_icon)?.setColorFilter(getColor(R.color.white))
        item.findViewById<ImageView>(R.id.settings_icon)?.setColorFilter(getColor(R.color.white))
    }
}
