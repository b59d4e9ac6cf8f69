/*
 * Shows the details of one TV show whose id comes in as an int extra, asks the view model to load
 * that show and its similar shows, and fills the screen from the LiveData the view model
 * publishes. Almost every tap is handed to AdsManager.showInterstitial with the real action passed
 * as its callback, so the action runs only from inside that callback. The save button flips the
 * show in or out of MyListManager. Two tabs switch between a trailers row and a similar-shows row.
 * The selected show is cleared in the view model when the activity is destroyed.
 */
package com.Obritec.mimo.on

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.Obritec.mimo.on.data.local.MyListManager
import com.Obritec.mimo.on.data.model.Movie
import com.Obritec.mimo.on.data.model.TVShow
import com.Obritec.mimo.on.data.model.Video
import com.Obritec.mimo.on.ui.adapter.HorizontalMoviesAdapter
import com.Obritec.mimo.on.ui.adapter.TrailersAdapter
import com.Obritec.mimo.on.ui.viewmodel.TVShowsViewModel

class TVShowDetailsActivity : BaseActivity() {

    private val viewModel: TVShowsViewModel by viewModels()
    private lateinit var similarTVShowsAdapter: HorizontalMoviesAdapter
    private lateinit var trailersAdapter: TrailersAdapter
    private lateinit var myListManager: MyListManager
    /**
     * Holds -1 until onCreate reads the extra; -1 also means no usable id was passed.
     */
    private var tvShowId: Int = -1
    /**
     * Only the two tab-switch methods set this, to record which tab was shown last.
     */
    private var isTrailerTabSelected = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_tv_show_details)

        // With edge-to-edge drawing, the root view is padded by the system bar insets so content
        // does not sit under the status or navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        // A missing extra gives the default -1, and so does a passed id of -1; both are rejected
        // below.
        tvShowId = intent.getIntExtra("tv_show_id", -1)
        if (tvShowId == -1) {
            Toast.makeText(this, "Invalid TV show", Toast.LENGTH_SHORT).show()
            finish()
            // Without this return, setup and loading would still run on an activity that is
            // already finishing.
            return
        }

        // Must be created before setupSaveButton, which reads it at once to set the initial label.
        myListManager = MyListManager(this)

        // setupRecyclerViews must run before setupObservers, because the similar-shows observer
        // uses the lateinit adapter that it creates.
        setupBackButton()
        setupWatchButtons()
        setupSaveButton()
        setupTabs()
        setupRecyclerViews()
        setupObservers()

        AdsManager.initialize(this)
        // Both calls only start the loads; results arrive through the observers registered above.
        viewModel.loadTVShowDetails(tvShowId)
        viewModel.loadSimilarTVShows(tvShowId)
    }

    private fun setupBackButton() {
        findViewById<android.widget.ImageButton>(R.id.back_button).setOnClickListener {
            AdsManager.showInterstitial(this) { finish() }
        }
    }

    private fun setupWatchButtons() {
        findViewById<View>(R.id.watch_trailer_button).setOnClickListener {
            AdsManager.showInterstitial(this) {
                // The show is read when the callback runs, not when the button is tapped; if it
                // has not loaded yet, nothing happens.
                viewModel.selectedTVShow.value?.let { tvShow ->
                    openYouTubeTrailer(tvShow)
                }
            }
        }

        findViewById<View>(R.id.watch_now_button).setOnClickListener {
            AdsManager.showInterstitial(this) {
                viewModel.selectedTVShow.value?.let { tvShow ->
                    openYouTubeTVShow(tvShow)
                }
            }
        }
    }

    /**
     * Picks a key in two steps: the first video typed "Trailer", else the first video of any type.
     * For example, [Featurette k1, Trailer k2] gives k2, [Clip k3] gives k3, and null or empty
     * results give the toast.
     */
    private fun openYouTubeTrailer(tvShow: TVShow) {
        // Prefer a "Trailer" video, otherwise use the first available video
        val videoKey = tvShow.videos?.results?.firstOrNull { it.type == "Trailer" }?.key
            ?: tvShow.videos?.results?.firstOrNull()?.key

        if (videoKey != null) {
            openYouTube(videoKey)
        } else {
            Toast.makeText(this, "Trailer not available", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Uses the same key lookup as openYouTubeTrailer. When no video exists, it runs a YouTube
     * search instead, e.g. the name Dark becomes the query Dark%20full%20episodes.
     */
    private fun openYouTubeTVShow(tvShow: TVShow) {
        // Prefer a "Trailer" video, otherwise use the first available video
        val videoKey = tvShow.videos?.results?.firstOrNull { it.type == "Trailer" }?.key
            ?: tvShow.videos?.results?.firstOrNull()?.key

        if (videoKey != null) {
            openYouTube(videoKey)
        } else {
            // Fallback: Search YouTube for the TV show
            val searchQuery = Uri.encode("${tvShow.name} full episodes")
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/results?search_query=$searchQuery"))
            // Aims the search at the YouTube app first. If no activity resolves, the same URL is
            // sent without a package, so any handler such as a browser can open it.
            intent.setPackage("com.google.android.youtube")
            if (intent.resolveActivity(packageManager) != null) {
                startActivity(intent)
            } else {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/results?search_query=$searchQuery")))
            }
        }
    }

    /**
     * Tries the vnd.youtube scheme first. If nothing resolves it, it opens the watch URL with the
     * same key.
     */
    private fun openYouTube(videoKey: String) {
        // Try YouTube app first
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:$videoKey"))
        intent.putExtra("VIDEO_ID", videoKey)

        if (intent.resolveActivity(packageManager) != null) {
            startActivity(intent)
        } else {
            // Fallback to browser
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=$videoKey")))
        }
    }

    private fun setupSaveButton() {
        val saveButton = findViewById<View>(R.id.save_button)
        val saveButtonText = findViewById<android.widget.TextView>(R.id.save_button_text)

        // The first label comes from tvShowId before the show has loaded. The observer below
        // refreshes it once the show arrives.
        updateSaveButtonState(saveButtonText, myListManager.isTVShowSaved(tvShowId))

        saveButton.setOnClickListener {
            AdsManager.showInterstitial(this) {
                viewModel.selectedTVShow.value?.let { tvShow ->
                    val isSaved = myListManager.isTVShowSaved(tvShow.id)
                    // The saved state is read again from MyListManager on each tap, so the toggle
                    // follows what is actually stored, not the label.
                    if (isSaved) {
                        myListManager.removeTVShow(tvShow.id)
                        Toast.makeText(this, "Removed from My List", Toast.LENGTH_SHORT).show()
                    } else {
                        myListManager.saveTVShow(tvShow)
                        Toast.makeText(this, "Saved to My List", Toast.LENGTH_SHORT).show()
                    }
                    // The label is set from the flipped value instead of querying the manager
                    // again.
                    updateSaveButtonState(saveButtonText, !isSaved)
                }
            }
        }

        // This is a second observer on selectedTVShow, next to the one in setupObservers. Both run
        // on each emission.
        viewModel.selectedTVShow.observe(this) { tvShow ->
            if (tvShow != null) {
                updateSaveButtonState(saveButtonText, myListManager.isTVShowSaved(tvShow.id))
            }
        }
    }

    private fun updateSaveButtonState(textView: android.widget.TextView, isSaved: Boolean) {
        if (isSaved) {
            textView.text = "Saved"
        } else {
            textView.text = "Save"
        }
    }

    /**
     * The six views are looked up once and captured by both listeners. The initial call at the end
     * selects the trailer tab without going through an ad.
     */
    private fun setupTabs() {
        val tabTrailer = findViewById<android.widget.TextView>(R.id.tab_trailer)
        val tabMoreLikeThis = findViewById<android.widget.TextView>(R.id.tab_more_like_this)
        val trailerUnderline = findViewById<View>(R.id.trailer_underline)
        val moreLikeThisUnderline = findViewById<View>(R.id.more_like_this_underline)
        val trailersRecyclerView = findViewById<RecyclerView>(R.id.trailers_recycler_view)
        val similarTVShowsRecyclerView = findViewById<RecyclerView>(R.id.similar_tv_shows_recycler_view)

        tabTrailer.setOnClickListener {
            AdsManager.showInterstitial(this) {
                switchToTrailerTab(tabTrailer, tabMoreLikeThis, trailerUnderline, moreLikeThisUnderline, trailersRecyclerView, similarTVShowsRecyclerView)
            }
        }

        tabMoreLikeThis.setOnClickListener {
            AdsManager.showInterstitial(this) {
                switchToMoreLikeThisTab(tabTrailer, tabMoreLikeThis, trailerUnderline, moreLikeThisUnderline, trailersRecyclerView, similarTVShowsRecyclerView)
            }
        }

        switchToTrailerTab(tabTrailer, tabMoreLikeThis, trailerUnderline, moreLikeThisUnderline, trailersRecyclerView, similarTVShowsRecyclerView)
    }

    /**
     * Sets all six views every time, so the screen ends up consistent whatever state it was in
     * before. switchToMoreLikeThisTab is its mirror image.
     */
    private fun switchToTrailerTab(
        tabTrailer: android.widget.TextView,
        tabMoreLikeThis: android.widget.TextView,
        trailerUnderline: View,
        moreLikeThisUnderline: View,
        trailersRecyclerView: RecyclerView,
        similarTVShowsRecyclerView: RecyclerView
    ) {
        isTrailerTabSelected = true
        tabTrailer.setTextColor(getColor(R.color.green_accent))
        tabMoreLikeThis.setTextColor(getColor(R.color.search_text_hint))
        trailerUnderline.visibility = View.VISIBLE
        moreLikeThisUnderline.visibility = View.GONE
        trailersRecyclerView.visibility = View.VISIBLE
        similarTVShowsRecyclerView.visibility = View.GONE
    }

    private fun switchToMoreLikeThisTab(
        tabTrailer: android.widget.TextView,
        tabMoreLikeThis: android.widget.TextView,
        trailerUnderline: View,
        moreLikeThisUnderline: View,
        trailersRecyclerView: RecyclerView,
        similarTVShowsRecyclerView: RecyclerView
    ) {
        isTrailerTabSelected = false
        tabTrailer.setTextColor(getColor(R.color.search_text_hint))
        tabMoreLikeThis.setTextColor(getColor(R.color.green_accent))
        trailerUnderline.visibility = View.GONE
        moreLikeThisUnderline.visibility = View.VISIBLE
        trailersRecyclerView.visibility = View.GONE
        similarTVShowsRecyclerView.visibility = View.VISIBLE
    }

    /**
     * Both rows scroll horizontally. The trailers adapter starts empty until the show loads.
     */
    private fun setupRecyclerViews() {
        val trailersRecyclerView = findViewById<RecyclerView>(R.id.trailers_recycler_view)
        trailersRecyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        trailersAdapter = TrailersAdapter(emptyList()) { video ->
            AdsManager.showInterstitial(this) { openYouTube(video.key) }
        }
        trailersRecyclerView.adapter = trailersAdapter

        val similarTVShowsRecyclerView = findViewById<RecyclerView>(R.id.similar_tv_shows_recycler_view)
        similarTVShowsRecyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        similarTVShowsAdapter = HorizontalMoviesAdapter { movie ->
            AdsManager.showInterstitial(this) {
                // Opens a new instance of this same activity for the tapped show, so it stacks on
                // top of the current one.
                val intent = Intent(this, TVShowDetailsActivity::class.java).apply {
                    putExtra("tv_show_id", movie.id)
                }
                startActivity(intent)
            }
        }
        similarTVShowsRecyclerView.adapter = similarTVShowsAdapter
    }

    /**
     * Builds a new adapter on each call instead of updating the old one, and keeps the same click
     * behavior as the one made in setupRecyclerViews.
     */
    private fun updateTrailersAdapter(trailers: List<Video>) {
        trailersAdapter = TrailersAdapter(trailers) { video ->
            AdsManager.showInterstitial(this) { openYouTube(video.key) }
        }
        val trailersRecyclerView = findViewById<RecyclerView>(R.id.trailers_recycler_view)
        trailersRecyclerView.adapter = trailersAdapter
    }

    private fun setupObservers() {
        viewModel.selectedTVShow.observe(this) { tvShow ->
            tvShow?.let {
                displayTVShowDetails(it)
                // Keeps only videos typed "Trailer" or "Teaser". For example, [Trailer, Clip,
                // Teaser] leaves two items, and null results leave an empty row. The watch-trailer
                // button, by contrast, can fall back to a video of any type.
                val trailers = it.videos?.results
                    ?.filter { video -> video.type == "Trailer" || video.type == "Teaser" }
                    ?: emptyList()
                updateTrailersAdapter(trailers)
            }
        }

        viewModel.similarTVShows.observe(this) { similarTVShows ->
            // The row's adapter takes movies, so each show goes in as one with its id, name, poster
            // and rating.
            similarTVShowsAdapter.submitList(similarTVShows.map {
                // The arguments are positional, so they must keep Movie's constructor order.
                Movie(it.id, it.name, it.overview, it.posterPath, it.backdropPath,
                    it.voteAverage, it.firstAirDate, null, it.genres, it.videos)
            })
        }

        // Loading state is observed but not shown on this screen
        viewModel.isLoading.observe(this) { _ -> }

        // Each non-null error emission shows its own toast.
        viewModel.error.observe(this) { error ->
            error?.let {
                Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun displayTVShowDetails(tvShow: TVShow) {
        findViewById<android.widget.TextView>(R.id.tv_show_title).text = tvShow.name
        findViewById<android.widget.TextView>(R.id.tv_show_overview).text = tvShow.overview

        // Rating
        val ratingBadge = findViewById<View>(R.id.rating_badge)
        val ratingText = ratingBadge.findViewById<android.widget.TextView>(R.id.rating_text)
        // Formats with one decimal using the default locale: 7.456 shows as 7.5 and 8.0 as 8.0.
        // Some locales use a comma as the separator.
        ratingText.text = String.format("%.1f", tvShow.voteAverage)

        // Metadata
        val firstAirDate = findViewById<android.widget.TextView>(R.id.tv_show_first_air_date)
        firstAirDate.text = tvShow.firstAirDate ?: "N/A"

        val seasons = findViewById<android.widget.TextView>(R.id.tv_show_seasons)
        // For example, 3 gives "3 seasons", and null gives "N/A".
        seasons.text = tvShow.numberOfSeasons?.let { "$it seasons" } ?: "N/A"

        // Genres
        val genresText = tvShow.genres?.takeIf { it.isNotEmpty() }
            ?.take(2)
            ?.joinToString(" • ") { it.name } ?: ""

        findViewById<android.widget.TextView>(R.id.tv_show_genres).apply {
            text = genresText
            visibility = if (genresText.isNotEmpty()) View.VISIBLE else View.GONE
        }

        // Load backdrop image
        val backdropImage = findViewById<ImageView>(R.id.tv_show_backdrop)
        val backdropUrl = tvShow.getFullBackdropPath()
        // Uses Coil's shared loader. The request sets an explicit size and a crossfade, and
        // enqueue loads asynchronously straight into the ImageView.
        val backdropLoader = coil.Coil.imageLoader(backdropImage.context)
        val backdropRequest = coil.request.ImageRequest.Builder(backdropImage.context)
            .data(backdropUrl)
            .target(backdropImage)
            .crossfade(true)
            .size(1920, 1080)
            .build()
        backdropLoader.enqueue(backdropRequest)

        // Load poster image
        val posterImage = findViewById<ImageView>(R.id.tv_show_poster)
        // The poster uses the original-size path and its own fixed size, but otherwise loads the
        // same way as the backdrop.
        val posterUrl = tvShow.getFullPosterPathOriginal()
        val posterLoader = coil.Coil.imageLoader(posterImage.context)
        val posterRequest = coil.request.ImageRequest.Builder(posterImage.context)
            .data(posterUrl)
            .target(posterImage)
            .crossfade(true)
            .size(780, 1170)
            .build()
        posterLoader.enqueue(posterRequest)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the selected show in this activity's view model. A recreated instance calls
        // loadTVShowDetails again in onCreate, so the details are fetched again.
        viewModel.clearSelectedTVShow()
    }
}
