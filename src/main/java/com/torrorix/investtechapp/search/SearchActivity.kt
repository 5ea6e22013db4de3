/*
 * Searches as the user types, within a market code picked from a spinner, and opens a chart for a
 * tapped result. Text changes and spinner changes both show progressBar and call viewModel.search
 * with the current text and categoryQuery. The observer of viewModel.getResults() fills
 * SearchRvAdapter, sets the status label and hides progressBar. setupViews has to run before the
 * observer is registered, because the observer casts rvSearch.adapter to SearchRvAdapter. Tapping
 * a result saves it as a recent search unless it came from there, then starts ChartsActivity.
 */
package com.torrorix.investtechapp.search

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.torrorix.investtechapp.AppSession
import com.torrorix.investtechapp.BaseActivity
import com.torrorix.investtechapp.R
import com.torrorix.investtechapp.api.ResourceStatus
import com.torrorix.investtechapp.charts.ChartsActivity
import com.torrorix.investtechapp.search.models.SearchResult
import com.torrorix.investtechapp.utils.ActivityHelper
import com.torrorix.investtechapp.utils.NetworkUtils
import com.torrorix.investtechapp.utils.colors.addTextChangedListener
import com.torrorix.investtechapp.utils.colors.hide
import com.torrorix.investtechapp.utils.colors.hideKeyboard
import com.torrorix.investtechapp.utils.colors.setupToolbar
import com.torrorix.investtechapp.utils.colors.show
import kotlinx.android.synthetic.main.activity_search.*
import org.jetbrains.anko.startActivity
import timber.log.Timber

class SearchActivity : BaseActivity() {

    private val viewModel by lazy { SearchViewModel.create(this) }
    /**
     * The text listener uses this to toggle the clear-search item. It stays null until
     * onCreateOptionsMenu runs, and until then the toggle is skipped.
     */
    private var optionsMenu: Menu? = null

    /**
     * Starts as the stored market code and is replaced each time a spinner entry is selected.
     * Every search sends this value.
     */
    private var categoryQuery: String = AppSession.preferences().marketCode

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_clear_search) {
            // Clearing the box goes through the text listener like any other edit.
            etSearch.setText("")
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_charts_overview, menu)
        optionsMenu = menu
        return super.onCreateOptionsMenu(menu)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        setupToolbar(R.id.toolbar) {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowTitleEnabled(false)
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        // Closes the soft keyboard, which the focused etSearch may have opened, before leaving.
        hideKeyboard()
        return super.onSupportNavigateUp()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        setupViews()

        viewModel.getResults().observe(this, Observer { resource ->
            Timber.i("searchResultsLiveData observe() called $resource")
            val resourceStatus = resource?.status
            // Any status other than SUCCESS, including a null resource, only shows a toast. The
            // list keeps its previous items.
            if (resourceStatus == ResourceStatus.SUCCESS) {
                when (resource.data) {
                    null -> {
                        (rvSearch.adapter as SearchRvAdapter).setItems(mutableListOf())
                        tvStatus.text = getString(R.string.no_results)
                    }
                    else -> {
                        val items = resource.data as ArrayList<SearchResult>
                        // The recent-searches label is shown when the query is empty or the results
                        // are recent searches. Otherwise the prompt is shown.
                        if (isEmptyResultState(items)) {
                            tvStatus.text = getString(R.string.recent_searches)
                        } else {
                            tvStatus.text = getString(R.string.search_prompt)
                        }
                        // This runs after the label choice and overrides it. For example, the
                        // query "xyz" with zero results shows no_results rather than
                        // search_prompt.
                        if (items.size == 0 && etSearch.text.toString().isNotEmpty()) {
                            tvStatus.text = getString(R.string.no_results)
                        }
                        (rvSearch.adapter as SearchRvAdapter).setItems(items)
                    }
                }
            } else {
                // The toast tells a missing connection apart from other failures.
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    Toast.makeText(this, R.string.no_internet_connection, Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(this, R.string.general_network_issues, Toast.LENGTH_SHORT).show()
                }
            }
            // Hidden for every emission, whether it succeeded or failed.
            progressBar.hide()
        })
    }

    private fun isEmptyResultState(list: List<SearchResult>): Boolean {
        // Only the first item is checked. The result is true when that item came from the
        // recent-search database, or when the query box is empty.
        return (list.isNotEmpty() &&
                list[0].isFromRecentSearchDb) ||
                etSearch.text.toString().isEmpty()
    }

    private fun setupViews() {
        // The position order here must match the when in onItemSelected.
        spCategory.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, arrayOf(
                getString(R.string.selected_market), getString(R.string.london), getString(R.string.paris), getString(R.string.focus)))
        spCategory.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
                // Falls back to the first entry, the stored market.
                parent?.setSelection(0)
            }

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Entries after the first one search fixed market codes
                categoryQuery = when (position) {
                    0 -> AppSession.preferences().marketCode
                    1 -> "992"
                    2 -> "993"
                    3 -> "980"
                    else -> categoryQuery
                }
                // With an empty box, a category change does not search. The new code is used by
                // the next text change.
                if (etSearch.text.isNotEmpty()) {
                    progressBar.show()
                    viewModel.search(etSearch.text.toString(), categoryQuery)
                }
            }
        }
        etSearch.requestFocus()
        // Fires on every change, including deleting back to empty, so an empty query is also
        // logged and sent to the view model.
        etSearch.addTextChangedListener { text ->
            val searchText = text?.toString() ?: ""
            Timber.d("initViews: searching for : $searchText")
            ActivityHelper.getInstance(this).logSearch(searchText, categoryQuery)
            setCategoryVisibility(searchText.isNotEmpty())
            optionsMenu?.findItem(R.id.action_clear_search)?.isVisible = searchText.isNotEmpty()
            progressBar.show()
            viewModel.search(searchText, categoryQuery)
        }
        rvSearch.setHasFixedSize(true)
        val layoutManager = LinearLayoutManager(this)
        rvSearch.layoutManager = layoutManager

        rvSearch.addItemDecoration(DividerItemDecoration(this, layoutManager.orientation))

        rvSearch.adapter = SearchRvAdapter { item ->
            if (!item.isFromRecentSearchDb) {
                AppSession.database().saveRecentSearch(item.toRecentSearch())
            }
            // ChartsActivity receives the id under the "company_id" extra key.
            startActivity<ChartsActivity>("company_id" to item.companyId)
        }
    }

    private fun setCategoryVisibility(searchingForValue: Boolean) {
        // The spinner is shown in both cases
        if (searchingForValue) {
            spCategory.show()
        } else {
            spCategory.show()
        }
    }
}
