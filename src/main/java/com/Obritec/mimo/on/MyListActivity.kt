/*
 * Shows the saved list as a two-column grid with an empty-state message, a gradient-painted title,
 * Movies and TV Shows tabs, and a bottom navigation bar. onCreate binds the views first, then
 * creates the adapter, wires the tabs, back button and navigation, and loads the list last.
 * onResume reloads the list so changes made on other screens appear. Movie taps and the back
 * button both go through AdsManager.showInterstitial, and the details screen or finish runs from
 * its callback. Each tab switch reloads from the same list manager.
 */
package com.Obritec.mimo.on

import android.content.Intent
import android.graphics.LinearGradient
import android.graphics.Shader
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.enableEdgeToEdge
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.Obritec.mimo.on.data.local.MyListManager
import com.Obritec.mimo.on.ui.adapter.HorizontalMoviesAdapter

class MyListActivity : BaseActivity() {
    private lateinit var backButton: ImageButton
    private lateinit var myListTitle: TextView
    private lateinit var tabMovies: TextView
    private lateinit var tabTvShows: TextView
    private lateinit var moviesUnderline: View
    private lateinit var tvShowsUnderline: View
    private lateinit var myListRecyclerView: RecyclerView
    private lateinit var emptyStateText: TextView
    
    /**
     * The source of saved movies; it is created in onCreate before any load, because
     * loadSavedMovies reads it.
     */
    private lateinit var myListManager: MyListManager
    private lateinit var moviesAdapter: HorizontalMoviesAdapter
    /**
     * Tracks which tab is highlighted; setupTabs and the two switch methods set it.
     */
    private var isMoviesTabSelected = true
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        enableEdgeToEdge()
        setContentView(R.layout.activity_my_list)

        // Pads the root by the system bar insets, because enableEdgeToEdge lets content draw under
        // the status and navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        // Initialize MyList Manager
        myListManager = MyListManager(this)
        
        // Order matters here. setupViews binds the lateinit views that every later setup call
        // touches, and setupRecyclerView must run before loadSavedMovies because that call uses
        // moviesAdapter.
        setupViews()
        setupRecyclerView()
        setupTabs()
        setupMenuButton()
        setupNavigation()
        AdsManager.initialize(this)
        
        // Load saved movies
        loadSavedMovies()
    }

    private fun setupViews() {
        backButton = findViewById(R.id.back_button)
        myListTitle = findViewById(R.id.my_list_title)
        tabMovies = findViewById(R.id.tab_movies)
        tabTvShows = findViewById(R.id.tab_tv_shows)
        moviesUnderline = findViewById(R.id.movies_underline)
        tvShowsUnderline = findViewById(R.id.tv_shows_underline)
        myListRecyclerView = findViewById(R.id.my_list_recycler_view)
        emptyStateText = findViewById(R.id.empty_state_text)
        
        // Setup gradient text for My List title
        setupGradientTitle()
    }
    
    private fun setupGradientTitle() {
        // Posted so it runs once the view is laid out. The shader runs from x=0 to the measured
        // text width, so the ramp from green to the end color spans the title text, and CLAMP
        // holds the end color past it.
        myListTitle.post {
            val paint = myListTitle.paint
            val width = paint.measureText(myListTitle.text.toString())
            val textShader = LinearGradient(
                0f, 0f, width, 0f,
                intArrayOf(
                    getColor(R.color.green_accent),
                    getColor(R.color.rating_gradient_end)
                ),
                null,
                Shader.TileMode.CLAMP
            )
            paint.shader = textShader
            myListTitle.invalidate()
        }
    }
    
    private fun switchToMoviesTab() {
        isMoviesTabSelected = true
        tabMovies.setTextColor(getColor(R.color.green_accent))
        tabTvShows.setTextColor(getColor(R.color.white))
        moviesUnderline.visibility = View.VISIBLE
        tvShowsUnderline.visibility = View.GONE
        // Guards against a call before setupRecyclerView has created the adapter, since reading an
        // uninitialized lateinit property throws.
        if (::moviesAdapter.isInitialized) {
            updateContent()
        }
    }
    
    private fun switchToTvShowsTab() {
        isMoviesTabSelected = false
        tabMovies.setTextColor(getColor(R.color.white))
        tabTvShows.setTextColor(getColor(R.color.green_accent))
        moviesUnderline.visibility = View.GONE
        tvShowsUnderline.visibility = View.VISIBLE
        if (::moviesAdapter.isInitialized) {
            updateContent()
        }
    }
    
    private fun setupTabs() {
        tabMovies.setOnClickListener {
            switchToMoviesTab()
        }
        tabTvShows.setOnClickListener {
            switchToTvShowsTab()
        }
        
        // Set initial state - Movies tab selected
        isMoviesTabSelected = true
        // Sets the same highlight as switchToMoviesTab directly rather than calling it, so no load
        // happens here; onCreate loads the list afterwards.
        tabMovies.setTextColor(getColor(R.color.green_accent))
        tabTvShows.setTextColor(getColor(R.color.white))
        moviesUnderline.visibility = View.VISIBLE
        tvShowsUnderline.visibility = View.GONE
    }
    
    private fun updateContent() {
        loadSavedMovies()
    }
    
    private fun loadSavedMovies() {
        // Reads the whole saved list on every call. An empty list is not submitted, so the adapter
        // keeps its previous items while the grid is hidden behind the empty-state text.
        val savedMovies = myListManager.getSavedMovies()
        
        if (savedMovies.isEmpty()) {
            showEmptyState()
        } else {
            moviesAdapter.submitList(savedMovies)
            showContent()
        }
    }
    
    private fun showEmptyState() {
        myListRecyclerView.visibility = View.GONE
        emptyStateText.visibility = View.VISIBLE
    }
    
    private fun showContent() {
        myListRecyclerView.visibility = View.VISIBLE
        emptyStateText.visibility = View.GONE
    }
    
    private fun setupRecyclerView() {
        myListRecyclerView.layoutManager = GridLayoutManager(this, 2) // 2 columns for grid layout
        // The details screen receives only the movie id, under the key movie_id.
        moviesAdapter = HorizontalMoviesAdapter(
            onMovieClick = { movie ->
                AdsManager.showInterstitial(this) {
                    val intent = Intent(this, MovieDetailsActivity::class.java)
                    intent.putExtra("movie_id", movie.id)
                    startActivity(intent)
                }
            }
        )
        myListRecyclerView.adapter = moviesAdapter
    }
    
    override fun onResume() {
        super.onResume()
        // Refresh the list when returning from other activities
        loadSavedMovies()
    }
    
    private fun setupMenuButton() {
        backButton.setOnClickListener {
            AdsManager.showInterstitial(this) {
                finish()
            }
        }
    }

    private fun setupNavigation() {
        val navMovies = findViewById<View>(R.id.nav_movies)
        val navTv = findViewById<View>(R.id.nav_tv)
        val navMyList = findViewById<View>(R.id.nav_my_list)
        val navSettings = findViewById<View>(R.id.nav_settings)
        
        // Each other section finishes this screen after starting its own, so pressing back there
        // does not return here. The My List item does nothing when tapped.
        navMovies.setOnClickListener { 
            val intent = Intent(this, MainActivity::class.java)
            startActivity(intent)
            finish()
        }
        navTv.setOnClickListener { 
            val intent = Intent(this, TVShowsActivity::class.java)
            startActivity(intent)
            finish()
        }
        navMyList.setOnClickListener { /* Current page */ }
        navSettings.setOnClickListener { 
            val intent = Intent(this, SettingsActivity::class.java)
            startActivity(intent)
            finish()
        }
        
        // Set initial selected state for My List
        selectNavItem(navMyList)
    }
    
    /**
     * Resets all four items, then shows the first underline and tints the first icon found inside
     * the selected item. Each elvis chain tries the four ids in order, so any item holding one of
     * them gets highlighted; if none match, nothing is highlighted.
     */
    private fun selectNavItem(selectedItem: View) {
        // Reset all items
        val allItems = listOf(
            findViewById<View>(R.id.nav_movies),
            findViewById<View>(R.id.nav_tv),
            findViewById<View>(R.id.nav_my_list),
            findViewById<View>(R.id.nav_settings)
        )
        
        allItems.forEach { item ->
            resetNavItem(item)
        }
        
        // Set selected item
        val underline = selectedItem.findViewById<View>(R.id.movies_underline) 
            ?: selectedItem.findViewById<View>(R.id.tv_underline)
            ?: selectedItem.findViewById<View>(R.id.my_list_underline)
            ?: selectedItem.findViewById<View>(R.id.settings_underline)
        underline?.visibility = View.VISIBLE
        
        val icon = selectedItem.findViewById<ImageView>(R.id.movies_icon)
            ?: selectedItem.findViewById<ImageView>(R.id.tv_icon)
            ?: selectedItem.findViewById<ImageView>(R.id.my_list_icon)
            ?: selectedItem.findViewById<ImageView>(R.id.settings_icon)
        icon?.setColorFilter(getColor(R.color.green_accent))
    }
    
    /**
     * Safe calls skip any id not present inside this item, so the same reset works for all four
     * items.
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
