/*
 * onCreate reads the stream type, sets up both grids and observes viewModel.items(), then loads
 * the categories and the first page of All. loadCategoryItems and search each reset to page 1 and
 * call viewModel.load with the current sort, category and query. Every answer lands in showItems,
 * which replaces the list on page 1 and appends after it. The scroll listener asks for further
 * pages, guarded by isLoading and lastPageFull.
 */
package com.alletec.player.activities

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.PopupWindow
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alletec.player.models.CustomModel
import com.dorvobex.purplesdk.sdkcore.PurpleSDK
import com.dorvobex.purplesdk.sdkmodels.BaseModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.SeriesModel
import com.dorvobex.purplesdk.sdkmodels.entity_models.VodModel
import com.dorvobex.purplesdk.sdknums.PSSortOption
import com.dorvobex.purplesdk.sdknums.PSStreamType
import com.example.purpleiptv.R
import io.nn.neun.ActivityMovieSeriesCategoryBinding
import io.nn.neun.AppPreferences
import io.nn.neun.BaseActivity
import io.nn.neun.CategoryAdapter
import io.nn.neun.GridHelper
import io.nn.neun.MovieSeriesAdapter
import io.nn.neun.MovieSeriesViewModel
import io.nn.neun.OptionsAdapter
import io.nn.neun.PrefKey
import io.nn.neun.isTouchMode
import kotlin.jvm.internal.Ref

/**
 * Movies or series (extra STREAM_TYPE, a PSStreamType name): the categories with their counts
 * ("All", "Favorites" and "Recently Added" first), and the items of the chosen category a page at a
 * time, with search and the sort menu. A movie opens the player, a series its detail screen.
 */
class MovieSeriesCategoryActivity : BaseActivity() {
    lateinit var binding: ActivityMovieSeriesCategoryBinding

    /**
     * NONE skips the lazy's locking, so the view model must only be read from the main thread.
     */
    val viewModel: MovieSeriesViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ActivityViewModelProvider(this, null, null, null).invoke() as MovieSeriesViewModel
    }

    /**
     * Replaced in onCreate from the extra and copied to the view model before any query.
     */
    var streamType = PSStreamType.VOD

    /** The shown category: "All", "Favorites", "Recently Added" or a category id. */
    var categoryId: String? = MovieSeriesViewModel.ALL

    /**
     * A copy of the category query's result, stored before the count query runs with this
     * activity.
     */
    var categoryItems: ArrayList<BaseModel>? = null

    /**
     * Kept across category changes and paging, since every load passes it.
     */
    var searchQuery = ""

    /** The order of the items, a PSSortOption name (the sort menu stores it). */
    val sortFilter: String
        get() = AppPreferences.getString(PrefKey.KEY_APP_SORTING_FILTER, PSSortOption.DEFAULT.name)

    /**
     * Kept so onDestroy can dismiss a menu that is still showing; each showSortMenu replaces it.
     */
    var popupWindow: PopupWindow? = null

    private var categoryAdapter: CategoryAdapter? = null
    private val items = ArrayList<BaseModel>()
    private lateinit var itemAdapter: MovieSeriesAdapter
    /**
     * True from a page request until its answer reaches showItems, so the scroll listener asks for
     * one page at a time.
     */
    private var isLoading = false
    /**
     * Whether the last page came back full. A short page means the end, which stops further page
     * requests.
     */
    private var lastPageFull = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMovieSeriesCategoryBinding.inflate(layoutInflater)
        setRootView(binding.root)
        // A missing extra gives VOD; valueOf throws for a name PSStreamType lacks.
        streamType = intent.getStringExtra("STREAM_TYPE")?.let { PSStreamType.valueOf(it) } ?: PSStreamType.VOD
        viewModel.streamType = streamType
        setupToolbar()
        setToolbarTitle(getString(if (streamType == PSStreamType.SERIES) R.string.series else R.string.movies))

        GridHelper.setup(binding.vgvCategories)
        GridHelper.setupVertical(binding.vgvItems, 3)
        // The click gets the item's index and model; SaveSelectionAndOpenAction receives both with
        // this activity.
        itemAdapter = MovieSeriesAdapter(this, items) { index, model -> SaveSelectionAndOpenAction(index, this, model).invoke() }
        binding.vgvItems.adapter = itemAdapter
        binding.vgvItems.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // No child, as with an empty list, means there is nothing to check.
                val last = recyclerView.getChildAt(recyclerView.childCount - 1) ?: return
                // Loads when the last attached row is within ten of the end. With 40 items,
                // position 30 triggers a request.
                if (!isLoading && lastPageFull && recyclerView.getChildAdapterPosition(last) >= items.size - 10) loadNextPage()
            }
        })
        viewModel.items().observe(this) { showItems(it) }

        binding.btnSearch.setOnClickListener { search() }
        binding.etSearch.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) search()
            // Consumes only the search action; other actions keep their default handling.
            actionId == EditorInfo.IME_ACTION_SEARCH
        }
        binding.btnSort.setOnClickListener { showSortMenu(it) }

        loadCategories()
        // Categories and the first page load independently; the title shown for All is the ALL
        // constant itself.
        loadCategoryItems(MovieSeriesViewModel.ALL, 0, MovieSeriesViewModel.ALL)
    }

    /** The panel's categories with their counts; the count actions put All, Favorites and Recently Added first. */
    private fun loadCategories() {
        if (streamType == PSStreamType.SERIES) {
            PurpleSDK.db.series().searchAndSortCategory { list ->
                categoryItems = ArrayList(list)
                // Fresh counters for each load; the count action receives them with this activity.
                PurpleSDK.db.series().searchAndSortCount(onDbOperation = SeriesFavoriteCountAction(Ref.LongRef(), Ref.LongRef(), this))
            }
        } else {
            PurpleSDK.db.vod().searchAndSortCategory { list ->
                categoryItems = ArrayList(list)
                PurpleSDK.db.vod().searchAndSortCount(onDbOperation = VodFavoriteCountAction(Ref.LongRef(), Ref.LongRef(), this))
            }
        }
    }

    fun updateCategories(list: ArrayList<BaseModel>) {
        // Keeps the highlighted category when the adapter is rebuilt with new counts; the position
        // is 0 on the first build.
        val selected = categoryAdapter?.getSelectedPosition() ?: 0
        // The first callback ignores its arguments; the second gets the picked row's index, id and
        // model.
        categoryAdapter = CategoryAdapter(this, list, getAppData().isTouchMode(), { _, _, _, _ -> }, { index, _, id, model ->
            val title = Ref.ObjectRef<String>()
            title.element = categoryTitle(model)
            CategoryRefreshAction(this, id, index, title).invoke()
        }, streamType)
        categoryAdapter?.setSelectedPosition(selected)
        binding.vgvCategories.adapter = categoryAdapter
    }

    /** Shows the first page of the category's items. */
    fun loadCategoryItems(id: String, index: Int, title: String) {
        categoryId = id
        // Both the old and new rows are redrawn so only the new one shows as selected. Nothing is
        // done before the adapter exists.
        categoryAdapter?.let {
            val previous = it.getSelectedPosition()
            it.setSelectedPosition(index)
            it.notifyItemChanged(previous)
            it.notifyItemChanged(index)
        }
        binding.layoutToolbar.txtToolbarTitle.text = title
        // Runs before the reload, since the stored position refers to the old list.
        clearCategorySelection()
        reloadFirstPage()
        // reloadFirstPage must run first: it sets page 1, which makes showItems replace rather
        // than append.
        viewModel.load(sortFilter, categoryId, searchQuery)
    }

    /** Forgets the position of the item picked last (KEY_LAST_SEL_MOVIE_OR_SERIES_POS): it belongs to the list before the change. */
    fun clearCategorySelection() {
        AppPreferences.put(PrefKey.KEY_LAST_SEL_MOVIE_OR_SERIES_POS, 0)
    }

    /** Empties the item list for the first page, which the caller then loads. */
    fun reloadFirstPage() {
        viewModel.page = 1
        // Blocks the scroll listener from requesting page 2 while page 1 is pending.
        isLoading = true
        items.clear()
        itemAdapter.notifyDataSetChanged()
    }

    private fun loadNextPage() {
        // Set before the page changes, so no second scroll event asks for the same page.
        isLoading = true
        viewModel.page++
        viewModel.load(sortFilter, categoryId, searchQuery)
    }

    private fun showItems(list: List<BaseModel>) {
        isLoading = false
        // A page exactly PAGE_SIZE long that is also the last leads to one more request; its
        // shorter answer then clears the flag.
        lastPageFull = list.size == MovieSeriesViewModel.PAGE_SIZE
        // Page 1 replaces the list. Later pages are appended with a range insert, so rows already
        // shown keep their place.
        if (viewModel.page == 1) {
            items.clear()
            items.addAll(list)
            itemAdapter.notifyDataSetChanged()
        } else {
            val start = items.size
            items.addAll(list)
            itemAdapter.notifyItemRangeInserted(start, list.size)
        }
        // Also shown after a search or category with no match.
        binding.txtNoData.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
    }

    private fun search() {
        searchQuery = binding.etSearch.text.toString().trim()
        reloadFirstPage()
        viewModel.load(sortFilter, categoryId, searchQuery)
    }

    /** The sort options (PSSortOption names the item queries know) and Cancel. */
    private fun showSortMenu(anchor: View) {
        // Cancel comes last; the listener gets the same list to map a picked position to its name.
        val menuList = arrayListOf(
            PSSortOption.DEFAULT.name, PSSortOption.AtoZ.name, PSSortOption.ZtoA.name,
            PSSortOption.RECENTLY_ADDED.name, getString(R.string.cancel)
        )
        val view = layoutInflater.inflate(R.layout.popup_channel_options, null)
        val recycler = view.findViewById<RecyclerView>(R.id.recycler_options)
        recycler.layoutManager = LinearLayoutManager(this)
        recycler.adapter = OptionsAdapter(menuList, SortMenuSelectListener(menuList, this))
        // The last argument makes the popup focusable, so key events go to the options.
        popupWindow = PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        popupWindow?.showAsDropDown(anchor)
    }

    /**
     * Gives the toolbar title for a category row; any other model type gives an empty title.
     */
    private fun categoryTitle(model: BaseModel): String = when (model) {
        is CustomModel -> model.title
        is VodModel -> model.category_name ?: ""
        is SeriesModel -> model.category_name ?: ""
        else -> ""
    }

    override fun onDestroy() {
        // Dismissed so the popup is not left on the window of a destroyed activity.
        popupWindow?.dismiss()
        super.onDestroy()
    }
}
