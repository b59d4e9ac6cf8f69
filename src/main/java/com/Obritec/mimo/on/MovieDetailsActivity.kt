/*
 * Shows the details screen for one movie, whose id comes from the "movie_id" extra of the
 * launching intent. onCreate checks the id, wires the buttons, tabs and lists, registers
 * observers, and then asks the view model to load the details and the similar movies. The results
 * come back through LiveData observers, which fill in the text, images, trailer list and
 * similar-movies list. Each click handler runs its action only inside the callback passed to
 * AdsManager.showInterstitial. Saved state lives in MyListManager, and videos open in the YouTube
 * app when it resolves, otherwise in a browser.
 */
package com.Obritec.mimo.on

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.core.net.toUri
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import coil.Coil
import coil.request.ImageRequest
import com.Obritec.mimo.on.data.local.MyListManager
import com.Obritec.mimo.on.data.model.Movie
import com.Obritec.mimo.on.data.model.Video
import com.Obritec.mimo.on.ui.adapter.HorizontalMoviesAdapter
import com.Obritec.mimo.on.ui.adapter.TrailersAdapter
import com.Obritec.mimo.on.ui.viewmodel.MoviesViewModel

class MovieDetailsActivity : BaseActivity() {
    private val viewModel: MoviesViewModel by viewModels()
    /**
     * Created in onCreate after the id check; setupSaveButton reads it right away, so it must be
     * assigned before that call.
     */
    private lateinit var myListManager: MyListManager
    private lateinit var trailersAdapter: TrailersAdapter
    private lateinit var similarMoviesAdapter: HorizontalMoviesAdapter
    /**
     * -1 marks a missing extra; onCreate treats it as invalid and closes the screen.
     */
    private var movieId: Int = -1
    /**
     * Set by the two tab-switch methods to record which tab is currently showing.
     */
    private var isTrailerTabSelected = true
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_movie_details)
        // Pads the root view by the system-bar insets so that content drawn edge to edge stays
        // clear of the status and navigation bars; the insets are returned unconsumed.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }
        
        // An intent that sends -1 explicitly is treated the same as one with no extra; the early
        // return leaves every lateinit field unassigned.
        movieId = intent.getIntExtra("movie_id", -1)
        if (movieId == -1) {
            Toast.makeText(this, "Invalid movie", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        
        // Order matters here: setupRecyclerViews must run before setupObservers, because the
        // similar-movies observer calls submitList on the lateinit similarMoviesAdapter.
        myListManager = MyListManager(this)
        setupBackButton()
        setupWatchButtons()
        setupSaveButton()
        setupTabs()
        setupRecyclerViews()
        setupObservers()
        
        // Initialize ads
        AdsManager.initialize(this)
        
        // Both results arrive later through the observers registered in setupObservers and
        // setupSaveButton.
        viewModel.loadMovieDetails(movieId)
        viewModel.loadSimilarMovies(movieId)
    }
    
    private fun setupBackButton() {
        findViewById<ImageButton>(R.id.back_button).setOnClickListener {
            // Show interstitial ad with callback
            AdsManager.showInterstitial(this) {
                // finish runs only when AdsManager invokes this callback, so the screen closes
                // after the ad step.
                finish()
            }
        }
    }
    
    private fun setupWatchButtons() {
        findViewById<View>(R.id.watch_trailer_button).setOnClickListener {
            // Show interstitial ad with callback
            AdsManager.showInterstitial(this) {
                // selectedMovie is null until the details load, and a tap before then does nothing
                // after the ad.
                viewModel.selectedMovie.value?.let { movie ->
                    openYouTubeTrailer(movie)
                }
            }
        }
        
        findViewById<View>(R.id.watch_now_button).setOnClickListener {
            // Show interstitial ad with callback
            AdsManager.showInterstitial(this) {
                viewModel.selectedMovie.value?.let { movie ->
                    openYouTubeMovie(movie)
                }
            }
        }
    }
    
    private fun setupSaveButton() {
        val saveButton = findViewById<View>(R.id.save_button)
        val saveButtonText = findViewById<TextView>(R.id.save_button_text)
        
        // Set initial state
        updateSaveButtonState(saveButtonText, myListManager.isMovieSaved(movieId))
        
        saveButton.setOnClickListener {
            // Show interstitial ad with callback
            AdsManager.showInterstitial(this) {
                viewModel.selectedMovie.value?.let { movie ->
                    val isSaved = myListManager.isMovieSaved(movie.id)
                    if (isSaved) {
                        myListManager.removeMovie(movie.id)
                        Toast.makeText(this, "Removed from My List", Toast.LENGTH_SHORT).show()
                    } else {
                        myListManager.saveMovie(movie)
                        Toast.makeText(this, "Saved to My List", Toast.LENGTH_SHORT).show()
                    }
                    // Sets the label to the new state without querying storage a second time.
                    updateSaveButtonState(saveButtonText, !isSaved)
                }
            }
        }
        
        // Observe selected movie changes to update save button
        viewModel.selectedMovie.observe(this) { movie ->
            movie?.let {
                updateSaveButtonState(saveButtonText, myListManager.isMovieSaved(it.id))
            }
        }
    }
    
    private fun updateSaveButtonState(textView: TextView, isSaved: Boolean) {
        textView.text = if (isSaved) "Saved" else "Save"
    }
    
    private fun setupTabs() {
        val tabTrailer = findViewById<TextView>(R.id.tab_trailer)
        val tabMoreLikeThis = findViewById<TextView>(R.id.tab_more_like_this)
        val trailerUnderline = findViewById<View>(R.id.trailer_underline)
        val moreLikeThisUnderline = findViewById<View>(R.id.more_like_this_underline)
        val trailersRecyclerView = findViewById<RecyclerView>(R.id.trailers_recycler_view)
        val similarMoviesRecyclerView = findViewById<RecyclerView>(R.id.similar_movies_recycler_view)
        
        // Even a tap on the tab that is already selected goes through the ad step before
        // switching.
        tabTrailer.setOnClickListener {
            // Show interstitial ad with callback
            AdsManager.showInterstitial(this) {
                switchToTrailerTab(tabTrailer, tabMoreLikeThis, trailerUnderline, moreLikeThisUnderline, trailersRecyclerView, similarMoviesRecyclerView)
            }
        }
        
        tabMoreLikeThis.setOnClickListener {
            // Show interstitial ad with callback
            AdsManager.showInterstitial(this) {
                switchToMoreLikeThisTab(tabTrailer, tabMoreLikeThis, trailerUnderline, moreLikeThisUnderline, trailersRecyclerView, similarMoviesRecyclerView)
            }
        }
        
        // Initialize default tab
        switchToTrailerTab(tabTrailer, tabMoreLikeThis, trailerUnderline, moreLikeThisUnderline, trailersRecyclerView, similarMoviesRecyclerView)
    }
    
    private fun switchToTrailerTab(
        tabTrailer: TextView,
        tabMoreLikeThis: TextView,
        trailerUnderline: View,
        moreLikeThisUnderline: View,
        trailersRecyclerView: RecyclerView,
        similarMoviesRecyclerView: RecyclerView
    ) {
        // This method and switchToMoreLikeThisTab mirror each other; each one sets all six views,
        // so no mix of the two tab states can remain.
        isTrailerTabSelected = true
        tabTrailer.setTextColor(getColor(R.color.green_accent))
        tabMoreLikeThis.setTextColor(getColor(R.color.search_text_hint))
        trailerUnderline.visibility = View.VISIBLE
        moreLikeThisUnderline.visibility = View.GONE
        trailersRecyclerView.visibility = View.VISIBLE
        similarMoviesRecyclerView.visibility = View.GONE
    }
    
    private fun switchToMoreLikeThisTab(
        tabTrailer: TextView,
        tabMoreLikeThis: TextView,
        trailerUnderline: View,
        moreLikeThisUnderline: View,
        trailersRecyclerView: RecyclerView,
        similarMoviesRecyclerView: RecyclerView
    ) {
        isTrailerTabSelected = false
        tabTrailer.setTextColor(getColor(R.color.search_text_hint))
        tabMoreLikeThis.setTextColor(getColor(R.color.green_accent))
        trailerUnderline.visibility = View.GONE
        moreLikeThisUnderline.visibility = View.VISIBLE
        trailersRecyclerView.visibility = View.GONE
        similarMoviesRecyclerView.visibility = View.VISIBLE
    }
    
    private fun setupRecyclerViews() {
        val trailersRecyclerView = findViewById<RecyclerView>(R.id.trailers_recycler_view)
        trailersRecyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        // Starts empty; updateTrailersAdapter replaces this adapter whenever selectedMovie emits.
        trailersAdapter = TrailersAdapter(emptyList()) { video ->
            // Show interstitial ad with callback
            AdsManager.showInterstitial(this@MovieDetailsActivity) {
                openYouTube(video.key)
            }
        }
        trailersRecyclerView.adapter = trailersAdapter
        
        val similarMoviesRecyclerView = findViewById<RecyclerView>(R.id.similar_movies_recycler_view)
        similarMoviesRecyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        similarMoviesAdapter = HorizontalMoviesAdapter { movie ->
            // Show interstitial ad with callback
            AdsManager.showInterstitial(this@MovieDetailsActivity) {
                // Opens a new instance of this screen on top of the current one; that instance
                // loads its own id.
                val intent = Intent(this, MovieDetailsActivity::class.java)
                intent.putExtra("movie_id", movie.id)
                startActivity(intent)
            }
        }
        similarMoviesRecyclerView.adapter = similarMoviesAdapter
    }
    
    private fun updateTrailersAdapter(trailers: List<Video>) {
        // Recreate adapter with updated trailers list and click handler
        trailersAdapter = TrailersAdapter(trailers) { video ->
            AdsManager.showInterstitial(this@MovieDetailsActivity) {
                openYouTube(video.key)
            }
        }
        val trailersRecyclerView = findViewById<RecyclerView>(R.id.trailers_recycler_view)
        trailersRecyclerView.adapter = trailersAdapter
    }
    
    private fun openYouTubeTrailer(movie: Movie) {
        // Route Watch Trailer button presses here
        val youtubeVideo = movie.videos?.results?.firstOrNull { it.type == "Trailer" }
            ?: movie.videos?.results?.firstOrNull()
        
        if (youtubeVideo != null) {
            openYouTube(youtubeVideo.key)
        } else {
            Toast.makeText(this, "Trailer not available", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Uses the same video choice as openYouTubeTrailer and differs only when there are no videos
     * at all.
     */
    private fun openYouTubeMovie(movie: Movie) {
        // Route Watch Now button presses here; falls back to a YouTube search
        val youtubeVideo = movie.videos?.results?.firstOrNull { it.type == "Trailer" }
            ?: movie.videos?.results?.firstOrNull()
        
        if (youtubeVideo != null) {
            openYouTube(youtubeVideo.key)
        } else {
            // Open YouTube with search query
            val search = Uri.encode("${movie.title} full movie")
            val intent = Intent(Intent.ACTION_VIEW, "https://www.youtube.com/results?search_query=$search".toUri())
            // Restricts the intent to the YouTube app; when resolveActivity returns null, the same
            // search URL is sent without a package so that any handler, such as a browser, can
            // take it.
            intent.setPackage("com.google.android.youtube")
            if (intent.resolveActivity(packageManager) != null) {
                startActivity(intent)
            } else {
                // Fallback to browser
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        "https://www.youtube.com/results?search_query=$search".toUri()
                    )
                )
            }
        }
    }
    
    private fun openYouTube(videoKey: String) {
        // Open YouTube app if installed, otherwise open in browser
        val playIntent = Intent(Intent.ACTION_VIEW, "vnd.youtube:$videoKey".toUri())
        playIntent.putExtra("VIDEO_ID", videoKey)
        
        if (playIntent.resolveActivity(packageManager) != null) {
            startActivity(playIntent)
        } else {
            // Fallback to browser
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    "https://www.youtube.com/watch?v=$videoKey".toUri()
                )
            )
        }
    }
    
    private fun setupObservers() {
        viewModel.selectedMovie.observe(this) { movie ->
            movie?.let {
                displayMovieDetails(it)
                // Update trailers
                val trailers = it.videos?.results?.filter { video ->
                    video.type == "Trailer" || video.type == "Teaser"
                } ?: emptyList()
                
                updateTrailersAdapter(trailers)
            }
        }
        
        // submitList hands the new list to the adapter, which handles the update itself.
        viewModel.similarMovies.observe(this) { similarMovies ->
            similarMoviesAdapter.submitList(similarMovies)
        }
        
        // Loading state is observed but not shown
        viewModel.isLoading.observe(this) { }
        
        viewModel.error.observe(this) { error ->
            error?.let {
                Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
            }
        }
    }
    
    private fun displayMovieDetails(movie: Movie) {
        findViewById<TextView>(R.id.movie_title).text = movie.title
        findViewById<TextView>(R.id.movie_overview).text = movie.overview
        
        // Shows one decimal place in the default locale; for example, 7.46 becomes "7.5", and some
        // locales use a comma as the separator.
        findViewById<TextView>(R.id.rating_text).text = String.format("%.1f", movie.voteAverage)
        findViewById<TextView>(R.id.movie_release_date).text = movie.releaseDate ?: "N/A"
        // A runtime of 120 becomes "120 min"; a null runtime shows "N/A".
        findViewById<TextView>(R.id.movie_runtime).text = movie.runtime?.let { "$it min" } ?: "N/A"
        
        // Display genres
        val genresText = movie.genres?.take(2)?.joinToString(" • ") { it.name } ?: ""
        findViewById<TextView>(R.id.movie_genres).apply {
            text = genresText
            visibility = if (genresText.isNotEmpty()) View.VISIBLE else View.GONE
        }
        
        // Load backdrop image
        findViewById<ImageView>(R.id.movie_backdrop).apply backdrop@{
            val backdropUrl = movie.fullBackdropPath
            Coil.imageLoader(context).enqueue(
                ImageRequest.Builder(context).apply {
                    data(backdropUrl)
                    target(this@backdrop)
                    crossfade(true)
                    // The image is requested at a fixed 1920x1080 whatever the view's size; the
                    // poster below uses 780x1170 in the same way.
                    size(1920, 1080)
                }.build()
            )
        }
        
        // Load poster image
        findViewById<ImageView>(R.id.movie_poster).apply poster@{
            val posterUrl = movie.fullPosterPathOriginal
            Coil.imageLoader(context).enqueue(
                ImageRequest.Builder(context).apply {
                    data(posterUrl)
                    target(this@poster)
                    crossfade(true)
                    size(780, 1170)
                }.build()
            )
        }
    }
    
    override fun onDestroy() {
        super.onDestroy()
        // onDestroy also runs on configuration changes, so the selected movie is cleared then too,
        // and the recreated screen loads it again in onCreate.
        viewModel.clearSelectedMovie()
    }
}
