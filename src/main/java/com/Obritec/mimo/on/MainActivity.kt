/*
 * Shows the movie home screen: a horizontal row of category chips, a vertical list fed by the view
 * model's category results, and a two-column grid of search results that reuses that same
 * RecyclerView. onCreate first checks AdsControlManager and, if the app is blocked and a new
 * package is set, opens the redirect screen and stops. Otherwise it builds the categories, wires
 * views, observers, search and bottom navigation, then asks the view model for the "popular"
 * category. The isSearchMode flag is shared state: typing, performSearch and category taps set it,
 * and the LiveData observers read it to decide which result stream may redraw the list. Category
 * and movie taps pass their action as the callback of AdsManager.showInterstitial.
 */
package com.Obritec.mimo.on

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.Obritec.mimo.on.ui.adapter.CategoriesAdapter
import com.Obritec.mimo.on.ui.adapter.Category
import com.Obritec.mimo.on.ui.adapter.CategoryHeadersAdapter
import com.Obritec.mimo.on.ui.adapter.HorizontalMoviesAdapter
import com.Obritec.mimo.on.ui.viewmodel.MoviesViewModel

class MainActivity : BaseActivity() {

    private val viewModel: MoviesViewModel by viewModels()
    private lateinit var categoryHeadersRecyclerView: RecyclerView
    private lateinit var categoriesRecyclerView: RecyclerView
    private lateinit var loadingProgress: ProgressBar

    private lateinit var categoriesAdapter: CategoriesAdapter

    private lateinit var categoryHeadersAdapter: CategoryHeadersAdapter

    /**
     * True while the search field holds non-blank text or after performSearch; while true the
     * category observer ignores updates, and while false the search observer ignores them.
     */
    private var isSearchMode = false
    /**
     * Id of the last chosen category, reloaded when the search text is cleared; it starts as
     * "popular", the id of the first Category built in onCreate.
     */
    private var currentCategory = "popular"

    // Categories data
    private lateinit var categories: List<Category>

    // Search results adapter
    private lateinit var searchResultsAdapter: HorizontalMoviesAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_main)
        // Pads the root view by the system bar insets, since enableEdgeToEdge lets content draw
        // behind those bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        // Check if app is blocked
        if (AdsControlManager.isAppBlocked && AdsControlManager.newPackage.isNotEmpty()) {
            // The return skips all setup, so the lateinit view and adapter fields stay unset on
            // this path; onDestroy, which still runs, touches none of them.
            startActivity(Intent(this, AppRedirectActivity::class.java))
            finish()
            return
        }

        // Initialize categories
        categories = listOf(
            Category("popular", getString(R.string.popular)),
            Category("trending", getString(R.string.trending)),
            Category("top_rated", getString(R.string.top_rated)),
            Category("now_playing", getString(R.string.now_playing))
        )

        // Order matters: setupRecyclerViews needs categories already set, and setupObservers reads
        // the adapters and loadingProgress that setupRecyclerViews creates.
        setupRecyclerViews()
        setupObservers()
        setupSearch()
        setupNavigation()
        AdsManager.initialize(this)
        // Declining the terms calls finishAffinity, closing this task's activities; the accept
        // callback is empty, so the screen simply carries on.
        checkAndShowTermsDialog() // Then show terms dialog
        
        // Load initial data
        viewModel.loadCategoryMovies(currentCategory)
    }

    private fun checkAndShowTermsDialog() {
        if (!TermsDialog.hasAcceptedTerms(this)) {
            TermsDialog.show(
                activity = this,
                onAccept = { },
                onDecline = {
                    finishAffinity()
                }
            )
        }
    }

    // Puts the query into the search field and runs the search
    fun performSearch(query: String) {
        // Nullable lookup: if the layout has no search field, the search still runs without
        // filling it.
        val searchEditText = findViewById<EditText?>(R.id.search_edit_text)
        searchEditText?.setText(query)
        isSearchMode = true
        viewModel.searchMovies(query)
    }

    private fun setupRecyclerViews() {
        categoryHeadersRecyclerView = findViewById(R.id.category_headers_recycler_view)
        categoriesRecyclerView = findViewById(R.id.categories_recycler_view)
        loadingProgress = findViewById(R.id.loading_progress)
        
        // Setup categories RecyclerView
        categoriesAdapter = CategoriesAdapter(categories) { category ->
            AdsManager.showInterstitial(this) {
                // Clearing search mode here lets the category observer accept the new list even if
                // the search field still holds text.
                isSearchMode = false
                currentCategory = category.id
                viewModel.loadCategoryMovies(currentCategory)
            }
        }
        categoriesRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        categoriesRecyclerView.adapter = categoriesAdapter

        // Setup category headers RecyclerView
        categoryHeadersAdapter = CategoryHeadersAdapter(emptyList(), { movie ->
             AdsManager.showInterstitial(this) {
                val intent = Intent(this, MovieDetailsActivity::class.java).apply {
                    putExtra("movie_id", movie.id)
                }
                startActivity(intent)
            }
        }, this)
        categoryHeadersRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        categoryHeadersRecyclerView.adapter = categoryHeadersAdapter
        
        // Ensure the RecyclerView is visible and has proper dimensions
        categoryHeadersRecyclerView.visibility = View.VISIBLE
        // Allows the list to re-measure itself when its contents change size.
        categoryHeadersRecyclerView.setHasFixedSize(false)

        // Setup search results RecyclerView
        searchResultsAdapter = HorizontalMoviesAdapter { movie ->
            AdsManager.showInterstitial(this) {
                val intent = Intent(this, MovieDetailsActivity::class.java).apply {
                    putExtra("movie_id", movie.id)
                }
                startActivity(intent)
            }
        }
        
        // Add debugging
        android.util.Log.d("MainActivity", "RecyclerView setup complete, visibility: ${categoryHeadersRecyclerView.visibility}")
    }

    private fun setupObservers() {
        // Category movies observer
        viewModel.categoryMovies.observe(this) { categories ->
            if (!isSearchMode) {
                // The layout manager and adapter are set again on every update because the search
                // observer may have replaced them with the grid and the search adapter.
                categoryHeadersRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
                categoryHeadersRecyclerView.adapter = categoryHeadersAdapter
                categoryHeadersAdapter.updateCategories(categories)
                categoryHeadersRecyclerView.visibility = View.VISIBLE
            }
        }
        
        // Search results observer
        viewModel.searchResults.observe(this) { searchResults ->
            if (isSearchMode) {
                // For search results, use RecyclerView with grid layout
                val gridLayoutManager = androidx.recyclerview.widget.GridLayoutManager(this, 2)
                // Two columns per row, so for example five results fill three rows, the last
                // holding one card.
                categoryHeadersRecyclerView.layoutManager = gridLayoutManager
                categoryHeadersRecyclerView.adapter = searchResultsAdapter
                searchResultsAdapter.submitList(searchResults)
                categoryHeadersRecyclerView.visibility = View.VISIBLE
            }
        }
        
        // Loading state
        viewModel.isLoading.observe(this) { isLoading ->
            loadingProgress.visibility = if (isLoading) View.VISIBLE else View.GONE
        }
        
        // Error state
        viewModel.error.observe(this) { error ->
            if (error != null) {
                // A toast is shown for each non-null error emission; null means there is no error
                // to report.
                Toast.makeText(this, error, Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun setupSearch() {
        val searchEditText = findViewById<EditText>(R.id.search_edit_text)
        
        searchEditText.addTextChangedListener(object : android.text.TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            
            override fun afterTextChanged(s: android.text.Editable?) {
                // The text is trimmed, so a query of only spaces counts as empty and switches back
                // to the category list, reloading currentCategory.
                val query = s?.toString()?.trim() ?: ""
                if (query.isNotEmpty()) {
                    isSearchMode = true
                    viewModel.searchMovies(query)
                } else {
                    isSearchMode = false
                    viewModel.loadCategoryMovies(currentCategory)
                }
            }
        })
        
        // Ignores the action id and key event, runs a search for any editor action when the text
        // is non-blank, and returns true so the action is always consumed, even for blank text.
        searchEditText.setOnEditorActionListener { _, _, _ ->
            val query = searchEditText.text.toString().trim()
            if (query.isNotEmpty()) {
                isSearchMode = true
                viewModel.searchMovies(query)
            }
            true
        }
    }

    private fun setupNavigation() {
        val navMovies = findViewById<View>(R.id.nav_movies)
        val navTv = findViewById<View>(R.id.nav_tv)
        val navMyList = findViewById<View>(R.id.nav_my_list)
        val navSettings = findViewById<View>(R.id.nav_settings)
        
        navMovies.setOnClickListener {
            // Movies only re-highlights its tab, since this activity is already the movies screen.
            selectNavItem(navMovies)
            // Already on movies page, no action needed
        }
        
        navTv.setOnClickListener {
            selectNavItem(navTv)
            // Other tabs highlight themselves and start their activity on top of this one without
            // finishing it.
            val intent = Intent(this, TVShowsActivity::class.java)
            startActivity(intent)
        }
        
        navMyList.setOnClickListener {
            selectNavItem(navMyList)
            val intent = Intent(this, MyListActivity::class.java)
            startActivity(intent)
        }
        
        navSettings.setOnClickListener {
            selectNavItem(navSettings)
            val intent = Intent(this, SettingsActivity::class.java)
            startActivity(intent)
        }

        // Set initial state - Movies is selected
        selectNavItem(navMovies)
    }
    
    /**
     * Resets all four tabs, then searches the tapped item for each underline and icon id in turn
     * (movies, tv, my_list, settings) and uses the first one found. For example, tapping nav_tv
     * finds no movies_underline inside it, so the lookup falls through to tv_underline and
     * tv_icon, which are shown and tinted green.
     */
    private fun selectNavItem(selectedItem: View) {
        // Reset all nav items
        resetNavItem(findViewById(R.id.nav_movies))
        resetNavItem(findViewById(R.id.nav_tv))
        resetNavItem(findViewById(R.id.nav_my_list))
        resetNavItem(findViewById(R.id.nav_settings))
        
        // Get underline view from the selected item
        val underline = selectedItem.findViewById<View>(R.id.movies_underline)
            ?: selectedItem.findViewById(R.id.tv_underline)
            ?: selectedItem.findViewById(R.id.my_list_underline)
            ?: selectedItem.findViewById(R.id.settings_underline)
        
        // Show underline for selected item
        underline?.visibility = View.VISIBLE
        
        // Get icon view from the selected item
        val icon = selectedItem.findViewById<ImageView>(R.id.movies_icon)
            ?: selectedItem.findViewById(R.id.tv_icon)
            ?: selectedItem.findViewById(R.id.my_list_icon)
            ?: selectedItem.findViewById(R.id.settings_icon)
        
        // Change icon color to green
        icon?.setColorFilter(getColor(R.color.green_accent))
    }
    
    /**
     * Tries all four ids because it is not told which tab it has; ids absent from this item return
     * null and are skipped, so each call affects only that tab's own underline and icon.
     */
    private fun resetNavItem(navItem: View) {
        // Hide all underlines
        navItem.findViewById<View>(R.id.movies_underline)?.visibility = View.GONE
        navItem.findViewById<View>(R.id.tv_underline)?.visibility = View.GONE
        navItem.findViewById<View>(R.id.my_list_underline)?.visibility = View.GONE
        navItem.findViewById<View>(R.id.settings_underline)?.visibility = View.GONE
        
        // Reset icon color to white
        navItem.findViewById<ImageView>(R.id.movies_icon)?.setColorFilter(getColor(R.color.white))
        navItem.findViewById<ImageView>(R.id.tv_icon)?.setColorFilter(getColor(R.color.white))
        navItem.findViewById<ImageView>(R.id.my_list_icon)?.setColorFilter(getColor(R.color.white))
        navItem.findViewById<ImageView>(R.id.settings_icon)?.setColorFilter(getColor(R.color.white))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clean up native ads
        NativeAdsManager.destroy(this)
    }
}
