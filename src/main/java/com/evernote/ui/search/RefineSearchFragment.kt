/*
 * Shows the refine-search screen: a list with one row per filter kind, each row titled with the
 * kind and subtitled with its current selection, plus Clear and Apply buttons. The selections are
 * read from the SearchHost in onCreate. Tapping a row writes the current selection into the shared
 * filterArgs bundle and opens RefineSearchDialogFragment with a LIST_TYPE, and the chosen value
 * comes back through setFilterValue. setFilterValue, Clear and Apply each start
 * UpdateEntityHelper, which counts matching notes in the background and writes the result into the
 * header row's count view. onAttach must set searchHost before onCreate reads it, and onResume
 * sets sortOrder before its own count runs.
 */
package com.evernote.ui.search

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.AsyncTask
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.evernote.android.permission.Permission
import com.evernote.android.permission.PermissionHelper as PermissionManager
import com.evernote.android.plurals.PluralFormatterProvider
import com.evernote.android.plurals.PluralFormatter as PluralsFormatter
import com.evernote.client.analytics.AnalyticsTracker
import com.evernote.messages.PermissionExplanationActivity
import app.component.ComponentResolver
import logging2.Logger2 as Logger
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.SearchActivity
import com.evernote.ui.SearchActivity.DateParam
import com.evernote.ui.SearchActivity.LocationParam
import com.evernote.ui.SearchActivity.NotebookParam
import com.evernote.ui.helper.DisplayUtils
import com.evernote.ui.helper.NoteListCursor as EntityHelper
import com.evernote.ui.helper.NoteListCursor.SortOrder
import com.evernote.ui.helper.NoteQueryBuilder as NoteListFilter
import com.evernote.ui.search.dialogs.RefineSearchDialogFragment
import com.evernote.ui.search.SearchPaddingHelper as ListLayoutHelper
import com.evernote.util.ErrorReporter
import com.evernote.util.KeyboardUtils
import com.evernote.util.ViewUtil2 as ViewBackgrounds
import com.obnevio.R
import java.util.Scanner

/**
 * Registers itself as a global layout listener on the root view in onCreateView so each layout
 * pass reaches listLayoutHelper, and unregisters in onDestroyView.
 */
class RefineSearchFragment : EvernoteFragment(), ViewTreeObserver.OnGlobalLayoutListener {
  /**
   * This and the five fields below hold the current selections. They are read by the adapter,
   * openFilterDialog, applyFilters and UpdateEntityHelper, and written by setFilterValue and
   * Clear.
   */
  var notebookParam: NotebookParam? = null

  /**
   * The fragment's own arguments bundle, or a new empty one if none was passed. It also serves as
   * the dialog's arguments, so keys written for one dialog stay in it when another is opened.
   */
  lateinit var filterArgs: Bundle
  var tags: ArrayList<String>? = null
  var todo: ArrayList<String>? = null
  var attachments: ArrayList<String>? = null
  var dateParams: ArrayList<DateParam>? = null
  var locationParam: LocationParam? = null
  var searchQuery: String? = null
  lateinit var sortOrder: SortOrder
  /**
   * Read from FILTER_BY in onResume; 0 or 7, together with a non-empty query, makes
   * UpdateEntityHelper switch to a query scope.
   */
  var filterBy = 0
  /**
   * When true, UpdateEntityHelper returns -1 without querying, and the header shows the refine
   * text instead of a count.
   */
  var isFromSearchList = false

  lateinit var searchActivity: SearchActivity
  /**
   * Rows in adapter order, built in onCreateView; position 0 is also drawn as the header row.
   */
  lateinit var filterTypes: ArrayList<FilterType>

  private var filterAdapter: FilterAdapter? = null
  /**
   * Taken from the header row each time that row is bound; it stays null until then, and
   * onPostExecute does nothing while it is null.
   */
  private var countView: TextView? = null
  lateinit var listView: ListView
  private lateinit var clearButton: View
  private lateinit var applyButton: View
  private var rootView: View? = null

  private lateinit var searchHost: SearchHost
  private lateinit var listLayoutHelper: ListLayoutHelper
  private lateinit var pluralsFormatter: PluralsFormatter

  /**
   * icon holds the matching TypedQueryItem query-type letter; titleResId is the row title.
   */
  enum class FilterType(val icon: String, val titleResId: Int) {
    SEARCH_NOTEBOOKS(TypedQueryItem.QueryType.NOTEBOOK.letter, R.string.notebooks),
    SEARCH_TAGS(TypedQueryItem.QueryType.TAG.letter, R.string.tags),
    SEARCH_DATES(TypedQueryItem.QueryType.DATE.letter, R.string.dates),
    SEARCH_PLACES(TypedQueryItem.QueryType.LOCATION.letter, R.string.near_here),
    SEARCH_ATTACHMENTS(TypedQueryItem.QueryType.ATTACHMENT.letter, R.string.attachments),
    SEARCH_TODO(TypedQueryItem.QueryType.TODO.letter, R.string.to_do);
  }

  private val itemClickListener = object: AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
      // The ListView wraps the adapter because a footer was added, and the footer's item is null,
      // so the type check drops clicks on it.
      val type = listView.adapter.getItem(position)
      if (type is FilterType) {
        openFilterDialog(type)
      }
    }
  }

  /**
   * Maps each kind to the LIST_TYPE that setFilterValue decodes later and to a dialog tag. To-do
   * keeps the default 4. For an unset selection it writes null explicitly, so a value left in
   * filterArgs by an earlier opening is overwritten.
   */
  protected fun openFilterDialog(type: FilterType) {
    var listType = 4
    val tag: String

    when(type) {
      FilterType.SEARCH_NOTEBOOKS -> {
        val param = notebookParam
        if (param != null) {
          filterArgs.putString("NOTEBOOK_GUID", param.guid)
          filterArgs.putString("NOTEBOOK_NAME", param.name)
        } else {
          filterArgs.putString("NOTEBOOK_GUID", null)
          filterArgs.putString("NOTEBOOK_NAME", null)
        }
        tag = "DIALOG_NOTEBOOKS"
        listType = 1
      }
      FilterType.SEARCH_TAGS -> {
        if (tags != null) {
          filterArgs.putStringArrayList("SELECTED_STRING_LIST", tags)
        } else {
          filterArgs.putStringArrayList("SELECTED_STRING_LIST", null)
        }
        tag = "DIALOG_TAGS"
        listType = 0
      }
      FilterType.SEARCH_ATTACHMENTS -> {
        if (attachments != null) {
          filterArgs.putStringArrayList("SELECTED_STRING_LIST", attachments)
        } else {
          filterArgs.putStringArrayList("SELECTED_STRING_LIST", null)
        }
        listType = 6
        tag = "DIALOG_ATTACHMENTS"
      }
      FilterType.SEARCH_TODO -> {
        if (todo != null) {
          filterArgs.putStringArrayList("SELECTED_STRING_LIST", todo)
        } else {
          filterArgs.putStringArrayList("SELECTED_STRING_LIST", null)
        }
        tag = "DIALOG_TODO"
      }
      FilterType.SEARCH_DATES -> {
        val params = dateParams
        if (params != null) {
          val spinners = ArrayList<String>()
          val values = ArrayList<String>()
          // Splits each DateParam into two parallel lists whose indices line up, e.g. the second
          // spinner belongs to the second value.
          for (dp in params) {
            spinners.add(dp.spinner)
            values.add(dp.value)
          }
          filterArgs.putStringArrayList("DATE_SPINNER", spinners)
          filterArgs.putStringArrayList("DATE_VALUE", values)
        } else {
          filterArgs.putStringArrayList("DATE_SPINNER", null)
          filterArgs.putStringArrayList("DATE_VALUE", null)
        }
        tag = "DIALOG_DATES"
        listType = 3
      }
      FilterType.SEARCH_PLACES -> {
        val permissionManager = PermissionManager.getInstance()
        // Without location permission it only asks and returns; onRequestPermissionsResult reopens
        // this dialog once the permission is granted.
        if (!permissionManager.hasPermission(Permission.LOCATION)) {
          permissionManager.requestPermission(Permission.LOCATION, mActivity)
          return
        }
        val param = locationParam
        if (param != null) {
          filterArgs.putDouble("LOCATION_LAT", param.latitude)
          filterArgs.putDouble("LOCATION_LON", param.longitude)
          filterArgs.putString("SELECTED_STRING_LIST", param.radius)
        } else {
          // With no place chosen, 0.0 is written for both coordinates and the radius is null.
          filterArgs.putDouble("LOCATION_LAT", 0.0)
          filterArgs.putDouble("LOCATION_LON", 0.0)
          filterArgs.putString("SELECTED_STRING_LIST", null)
        }
        tag = "DIALOG_PLACES"
        listType = 2
      }

      else -> {
        val message = "Undefined filter type for search"
        LOG.error(message, null)
        ErrorReporter.report(IllegalArgumentException(message))
        return
      }
    }

    // bundle is filterArgs itself, so LIST_TYPE is stored in the shared bundle too.
    val bundle = filterArgs
    val dialog = RefineSearchDialogFragment()
    dialog.setStyle(1, 0)
    bundle.putInt("LIST_TYPE", listType)
    dialog.arguments = bundle
    dialog.show(fragmentManager!!, tag)
  }

  override fun getFragmentName(): String = LOG_TAG

  fun getShortName(): String = "AdvSrchFrag"

  override fun getDialogId(): Int = 0

  fun startUpdate() {
    // true makes the task rebuild searchQuery from the current selections before counting.
    UpdateEntityHelper().execute(true)
  }

  fun applyFilters() {
    // Hands every selection to the host, including empty lists and nulls, so the host ends up
    // matching this screen.
    searchHost.setFilters(notebookParam, tags, attachments, todo, locationParam, dateParams)
  }

  // The indices are the LIST_TYPE values handed to RefineSearchDialogFragment
  fun setFilterValue(index: Int, value: Any?) {
    // Unchecked casts: a value of the wrong type for its index throws here. An unknown index
    // changes nothing, yet the list still redraws and a count still starts.
    when(index) {
      1 -> notebookParam = value as NotebookParam?
      0 -> tags = value as ArrayList<String>?
      4 -> todo = value as ArrayList<String>?
      3 -> dateParams = value as ArrayList<DateParam>?
      2 -> locationParam = value as LocationParam?
      6 -> attachments = value as ArrayList<String>?
    }

    // Redraws the subtitles, then recounts with a freshly built query.
    filterAdapter?.notifyDataSetChanged()
    startUpdate()
  }

  /**
   * Uses three view types: position 0 uses the header layout, which also contains a filter row.
   * The last row and the middle rows share the item layout but have separate types, so recycled
   * views are only reused within the same kind.
   */
  inner class FilterAdapter(context: Context) : BaseAdapter() {
    private val inflater = LayoutInflater.from(context)

    override fun getCount(): Int = filterTypes.size

    override fun getItem(position: Int): Any = filterTypes[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getViewTypeCount(): Int = 3

    override fun getItemViewType(position: Int): Int = when (position) {
      0 -> 0
      count - 1 -> 1
      else -> 2
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
      val type = getItemViewType(position)
      val itemView = convertView ?: inflater.inflate(
        if (type == 0) R.layout.advanced_search_list_header else R.layout.advanced_search_list_item, parent, false)

      if (type == 0) {
        itemView.findViewById<TextView>(R.id.advanced_search_item_header).text =
            mActivity.resources.getString(R.string.refine_search)
        // Re-captured on every bind, so the count always goes to the header view currently on
        // screen.
        countView = itemView.findViewById(R.id.advanced_search_item_count)
      }

      if (type == 0) {
        getCount()
      }

      val contentView: View = itemView.findViewById(R.id.advanced_search_root)
      val filter = filterTypes[position]
      val image: ImageView = contentView.findViewById(R.id.menu_image)
      val title: TextView = contentView.findViewById(R.id.menu_title)
      val subtitle: TextView = contentView.findViewById(R.id.menu_subtitle)

      // The notebook icon is the default, which is why the notebook branch sets no icon.
      var iconValue = R.drawable.ic_search_advanced_notebook
      var subtitleValue: String? = null

      when(filter) {
        FilterType.SEARCH_NOTEBOOKS -> {
          subtitleValue = notebookParam?.name
        }
        FilterType.SEARCH_TAGS -> {
          subtitleValue = joinList(tags)
          iconValue = R.drawable.ic_search_advanced_tag
        }
        FilterType.SEARCH_ATTACHMENTS -> {
          subtitleValue = joinList(attachments)
          iconValue = R.drawable.ic_search_advanced_attachment
        }
        FilterType.SEARCH_TODO -> {
          subtitleValue = joinList(todo)
          iconValue = R.drawable.ic_search_advanced_todo
        }
        FilterType.SEARCH_DATES -> {
          // Joins descriptions with ", " and cuts the final two characters, e.g. "Today" and "Last
          // week" give "Today, Last week". An empty list leaves sb null, so there is no subtitle.
          var sb: StringBuilder? = null
          val params = dateParams
          if (params != null) {
            for (dp in params) {
              if (sb == null) sb =  StringBuilder()
              sb.append(dp.description)
              sb.append(", ")
            }
            if (sb != null) {
              subtitleValue =  sb.substring(0, sb.length - 2)
            }
          }

          iconValue = R.drawable.ic_search_advanced_date
        }
        FilterType.SEARCH_PLACES -> {
          var name: String? = null
          val param = locationParam
          if (param != null) {
            val context = mActivity.applicationContext
            name = DisplayUtils.getLocationName(context,
                param.latitude, param.longitude)
            // Reads the first run of digits in the radius text, e.g. "5 km" gives 5. Text with no
            // digits makes nextInt throw.
            val radius = Scanner(param.radius).useDelimiter("[^0-9]+").nextInt()
            name = context.resources.getString(R.string.location_parameter, radius, name)
          }
          subtitleValue = name

          iconValue = R.drawable.ic_search_advanced_place
        }
      }

      // A null subtitle is hidden, so a row with nothing selected shows only its title.
      if (subtitleValue == null) {
        subtitle.visibility = View.GONE
      } else {
        subtitle.text = subtitleValue
        subtitle.visibility = View.VISIBLE
      }

      image.setImageDrawable(resources.getDrawable(iconValue, null))
      title.text = mActivity.resources.getString(filter.titleResId)

      return itemView
    }
  }

  private val clickListener = object: View.OnClickListener {
    override fun onClick(view: View) {
      when(view.id) {
        R.id.btn_clear -> {
          notebookParam = null
          // Each list is replaced by an empty one rather than set to null. joinList then sees size 0
          // and returns null, which hides the subtitle.
          tags = tags?.let { ArrayList<String>() }
          attachments = attachments?.let { ArrayList<String>() }
          todo = todo?.let { ArrayList<String>() }
          dateParams = dateParams?.let { ArrayList<DateParam>() }
          locationParam = null

          filterAdapter?.notifyDataSetChanged()

          // Also drops SORT_CRITERIA, SEARCH_QUERY and FILTER_BY from the bundle, so the next
          // onResume reads the defaults (the -1 sort id falls back to BY_DATE_UPDATED_91, and
          // FILTER_BY becomes 0).
          filterArgs.clear()
          applyFilters()
          UpdateEntityHelper().execute(true)
        }
        R.id.btn_apply_filter -> {
          // Pushes the selections to the host and starts a count, then leaves the screen and
          // notifies the activity.
          applyFilters()
          UpdateEntityHelper().execute(true)
          fragmentManager!!.popBackStack()
          searchActivity.onFiltersApplied()
        }
      }

    }
  }

  override fun onAttach(activity: Activity) {
    super.onAttach(activity)
    // The host activity must implement SearchHost, or this cast throws. onCreate depends on this
    // field being set here.
    searchHost = activity as SearchHost
  }

  override fun onConfigurationChanged(newConfig: Configuration) {
    super.onConfigurationChanged(newConfig)
    listLayoutHelper.onConfigurationChanged()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    // Resolved before super.onCreate; onPostExecute uses it to format the count.
    pluralsFormatter = ComponentResolver.getFromFragment(this, PluralFormatterProvider::class.java).getFormatter()

    super.onCreate(savedInstanceState)
    // Each value is cast from the host's untyped result; a null from the host leaves that filter
    // unset.
    notebookParam = searchHost.getFilterValue(RefineSearchFragment.FilterType.SEARCH_NOTEBOOKS) as NotebookParam?
    tags = searchHost.getFilterValue(RefineSearchFragment.FilterType.SEARCH_TAGS) as ArrayList<String>?
    attachments = searchHost.getFilterValue(RefineSearchFragment.FilterType.SEARCH_ATTACHMENTS) as ArrayList<String>?
    todo = searchHost.getFilterValue(RefineSearchFragment.FilterType.SEARCH_TODO) as ArrayList<String>?
    dateParams = searchHost.getFilterValue(RefineSearchFragment.FilterType.SEARCH_DATES) as ArrayList<DateParam>?
    locationParam = searchHost.getFilterValue(RefineSearchFragment.FilterType.SEARCH_PLACES) as LocationParam?
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    super.onCreateView(inflater, container, savedInstanceState)

    filterTypes = ArrayList<FilterType>()
    searchActivity = mActivity as SearchActivity
    // Scope 1 hides the notebook row and scope 2 hides the tag row; the other four rows are always
    // present.
    if (searchActivity.searchScope != 1) filterTypes.add(FilterType.SEARCH_NOTEBOOKS)
    if (searchActivity.searchScope != 2) filterTypes.add(FilterType.SEARCH_TAGS)
    filterTypes.add(FilterType.SEARCH_DATES)
    filterTypes.add(FilterType.SEARCH_PLACES)
    filterTypes.add(FilterType.SEARCH_ATTACHMENTS)
    filterTypes.add(FilterType.SEARCH_TODO)

    rootView = inflater.inflate(R.layout.advanced_search_layout, container, false)
    setupToolbar(rootView!!.findViewById<Toolbar>(R.id.toolbar))
    listView = rootView!!.findViewById(R.id.adv_search_list)

    var args = arguments
    if (args != null) {
      isFromSearchList = args.getBoolean("IS_FROM_SEARCH_LIST_FRAGMENT", false)
    } else {
      // With no arguments the error is reported and an empty bundle is used, so filterArgs is
      // always initialized after this point.
      val message = "A bundle should have been passed into AdvancedSearchFragment"
      LOG.error(message, null)
      ErrorReporter.report(Exception(message))
      args = Bundle()
    }

    filterArgs = args

    filterAdapter = FilterAdapter(mActivity)
    val footerView = inflater.inflate(R.layout.dummy_padding_list_footer, null)
    // Non-selectable footer with null data, used as padding below the last row.
    listView.addFooterView(footerView, null, false)
    listView.adapter = filterAdapter
    listView.onItemClickListener = itemClickListener
    clearButton = rootView!!.findViewById(R.id.btn_clear)
    applyButton = rootView!!.findViewById(R.id.btn_apply_filter)
    clearButton.setOnClickListener(clickListener)
    applyButton.setOnClickListener(clickListener)

    searchActivity.refreshToolbar()
    listLayoutHelper =  ListLayoutHelper(mActivity, listView)
    // Paired with the removal in onDestroyView.
    rootView!!.viewTreeObserver.addOnGlobalLayoutListener(this)
    return rootView
  }

  override fun onDestroyView() {
    super.onDestroyView()
    rootView?.run {
      if (viewTreeObserver != null) {
        ViewBackgrounds.removeOnGlobalLayoutListener(viewTreeObserver, this@RefineSearchFragment)
      }
    }
  }

  override fun onGlobalLayout() {
    listLayoutHelper.onGlobalLayout()
  }

  override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
    val permissionManager = PermissionManager.getInstance()
    val result = permissionManager.onRequestPermissionsResult(Permission.LOCATION, permissions, grantResults)
    // Branches on the ordinal of the helper's result: 0 reopens the places dialog, 1 opens the
    // denied-location explanation, and 2 opens the plain location explanation.
    when (result.ordinal) {
      0 -> openFilterDialog(FilterType.SEARCH_PLACES)
      1 -> PermissionExplanationActivity.startFromSupportFragment(this, PermissionExplanationActivity.ExplanationType.LOCATION_REFINE_SEARCH_DENIED)
      2 -> PermissionExplanationActivity.startFromSupportFragment(this, PermissionExplanationActivity.ExplanationType.LOCATION_REFINE_SEARCH)
    }
  }

  override fun onResume() {
    super.onResume()
    listLayoutHelper.onResume()
    if (this::filterArgs.isInitialized) {
      // A missing SORT_CRITERIA (-1) falls back to BY_DATE_UPDATED_91. sortOrder must be set here
      // before any count runs, since the task reads it.
      sortOrder = SortOrder.restoreFromId(filterArgs.getInt("SORT_CRITERIA", -1), SortOrder.BY_DATE_UPDATED_91)
      isFromSearchList = filterArgs.getBoolean("IS_FROM_SEARCH_LIST_FRAGMENT", false)
      searchQuery = filterArgs.getString("SEARCH_QUERY")
      filterBy = filterArgs.getInt("FILTER_BY")

      // false keeps the SEARCH_QUERY from arguments instead of rebuilding it from the selections.
      UpdateEntityHelper().execute(false)
    }

    KeyboardUtils.hideKeyboard(mActivity)
  }

  fun onNavigateBack() {
    fragmentManager!!.popBackStack()
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    when (requestCode) {
      // For this request code, an OK result carrying either location explanation type reopens the
      // places dialog; any other request code goes to super.
      8290 -> {
        if (data != null && resultCode == Activity.RESULT_OK) {
          val explanation = data.getSerializableExtra("EXTRA_EXPLANATION") as PermissionExplanationActivity.ExplanationType?
          if (explanation === PermissionExplanationActivity.ExplanationType.LOCATION_REFINE_SEARCH ||
              explanation === PermissionExplanationActivity.ExplanationType.LOCATION_REFINE_SEARCH_DENIED) {
            openFilterDialog(FilterType.SEARCH_PLACES)
          }
        }
      }

      else -> super.onActivityResult(requestCode, resultCode, data)
    }
  }

  inner class UpdateEntityHelper : AsyncTask<Boolean, Void, Int>() {
    /**
     * Runs off the main thread but writes searchQuery when asked to rebuild it. The returned
     * count, or -1, goes to onPostExecute.
     */
    override fun doInBackground(vararg params: Boolean?): Int {
      if (isFromSearchList) return -1
      var filter = filterBy
      if (params[0] as Boolean) {
        searchQuery = searchActivity.buildSearchQuery(true, true,
            notebookParam, tags, attachments,
            todo, dateParams, locationParam)
      }
      // A non-empty query with filterBy 0 or 7 switches the scope, e.g. filterBy 0 with query "x"
      // gives 3, or 9 when the search is linked.
      if ((filterBy == 0 || filterBy == 7) &&
          !TextUtils.isEmpty(searchQuery)) {
        filter = if (searchActivity.isLinkedSearch()) 9 else 3
      }
      val noteListFilter = NoteListFilter(searchActivity.account)
      // The notebook GUID is passed only when the scope notebook is business or linked; otherwise
      // it is null.
      noteListFilter.setScope(
        filter,
        searchQuery,
        searchActivity.notebookScope?.run { if (isBusiness || isLinked) guid else null }
      )
      val entityHelper = EntityHelper(account, 0, sortOrder, noteListFilter, true)
      entityHelper.refresh()
      val count = entityHelper.count
      // A count of -1 is not sent to analytics but is still returned.
      if (count != -1) {
        AnalyticsTracker.trackResultCount(filterBy, sortOrder, count)
      }
      return count
    }

    override fun onPostExecute(result: Int) {
      // Nothing to update until the header row has been bound.
      countView ?: return
      countView!!.visibility = View.VISIBLE
      if (result == -1) {
        countView!!.text = mActivity.resources.getString(R.string.redesign_search_refine)
      } else {
        // Fills the "N" placeholder of the plural string with the count, e.g. 12 gives the
        // twelve-results form.
        val countString = pluralsFormatter.format(R.string.plural_num_results, "N", result.toString())
        countView!!.text = countString
      }
    }
  }

  fun noOp() {

  }

  /**
   * Joins the items with ", ", e.g. ["a", "b"] gives "a, b". An empty or null list gives null,
   * which hides the row's subtitle.
   */
  protected fun joinList(list: ArrayList<String>?): String? = list?.run {
    if (size != 0) {
      val sb = StringBuilder()
      for (value in this) {
        sb.append(value).append(", ")
      }
      sb.substring(0, sb.length - 2)
    } else {
      null
    }
  }

  companion object {
    /**
     * Returned by getFragmentName.
     */
    private const val LOG_TAG = "RefineSearchFragment"
    private val LOG = Logger.forClass(RefineSearchFragment::class.java)
  }
}
