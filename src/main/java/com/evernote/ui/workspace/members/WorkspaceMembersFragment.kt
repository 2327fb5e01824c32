/*
 * Shows a workspace's members from a presenter's state stream. onCreate reads the workspace GUID,
 * which createPresenter passes on together with the account's workspace DAO. onCreateView builds
 * the list, an adapter that is not yet attached, and the count label. Between onStart and onStop,
 * one subscription logs each state and drops repeats and in-progress states. On the main thread it
 * then either closes the screen on error or fills the list and the member count.
 */
package com.evernote.ui.workspace.members

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.android.plurals.PluralFormatter
import com.evernote.android.plurals.PluralFormatterProvider
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.ObservableFragment
import com.evernote.util.AccountUtils
import com.evernote.util.ToastUtils
import com.obnevio.R
import app.component.ComponentResolver
import io.reactivex.Observable
import rx.android.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import logging3.Timber as Logger
import com.evernote.ui.BaseMviPresenter

class WorkspaceMembersFragment : ObservableFragment<WorkspaceMembersState, WorkspaceMembersUiState, WorkspaceMembersPresenter, WorkspaceMembersView>(), WorkspaceMembersView {

    private lateinit var recyclerView: RecyclerView
    private lateinit var listAdapter: WorkspaceMembersAdapter
    private lateinit var memberCountText: TextView
    private lateinit var workspaceGuid: String
    private lateinit var disposables: CompositeDisposable

    lateinit var plurr: PluralFormatter

    override fun getDialogId(): Int {
        return 5625
    }

    /**
     * Emits a single UI event with the flag set to true, after which the stream completes.
     */
    override fun uiEvents(): Observable<WorkspaceMembersUiState> = Observable.just(WorkspaceMembersUiState(true))

    override fun createPresenter(): WorkspaceMembersPresenter {
        val workspaceDao = account.workspaceDao()
        val syncEventSender = AccountUtils.syncEventSender()
        return WorkspaceMembersPresenter(workspaceDao, syncEventSender, workspaceGuid)
    }

    override fun getFragmentName(): String {
        return "WorkspaceMembersFragment"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        plurr = ComponentResolver.resolve(this, PluralFormatterProvider::class.java).getFormatter()
        // Both !! throw if the arguments or the EXTRA_WORKSPACE_GUID string are absent.
        // createPresenter reads this lateinit, so it must not run before this line.
        workspaceGuid = arguments!!.getString("EXTRA_WORKSPACE_GUID")!!
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        setTitleInternal((mActivity as EvernoteFragmentActivity).getString(R.string.workspaces))

        val view = inflater.inflate(R.layout.workspace_members_fragment, container, false) as ViewGroup
        recyclerView = view.findViewById(R.id.list)
        recyclerView.layoutManager = LinearLayoutManager(mActivity)
        // The adapter is created empty but not attached; onStart's subscriber attaches it on the
        // first finished state.
        listAdapter = WorkspaceMembersAdapter(account, listOf())
        memberCountText = view.findViewById(R.id.member_count)

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()

        // Every state is logged at level 3 before distinctUntilChanged, so repeated equal states
        // are logged each time but reach the subscriber only once.
        val states = (presenter as WorkspaceMembersPresenter)
                .observeState()
                .doOnNext {
                    if (Logger.isLoggable(3, null)) {
                        Logger.log(3, null, null, "state $it")
                    }
                }
                .distinctUntilChanged()

        // A fresh container is made on each onStart, because onStop disposes the previous one and
        // a disposed CompositeDisposable immediately disposes anything added later.
        disposables = CompositeDisposable()

        disposables.add(states
                .doOnNext {
                    if (it.error != null) {
                        if (Logger.isLoggable(3, null)) {
                            Logger.log(3, null, null, "#### Error ${it.error}")
                        }
                    } else if (it.inProgress) {
                        if (Logger.isLoggable(3, null)) {
                            Logger.log(3, null, null, "#### Progress")
                        }
                    } else {
                        if (Logger.isLoggable(3, null)) {
                            Logger.log(3, null, null, "#### Arrays ${it.results.joinToString()}}")
                        }
                    }
                }
                .filter { !it.inProgress }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    if (it.error != null) {
                        // Any error closes the screen and shows a generic toast; the error itself
                        // is only logged above.
                        finishActivity()
                        ToastUtils.show(R.string.unknown_error)
                    } else {
                        // The first finished state fills the list directly and attaches the
                        // adapter, and later states go through the diff. For example, 3 members
                        // followed by 4 first attaches 3 rows and then animates the change.
                        if (recyclerView.adapter == null) {
                            listAdapter.setViewers(it.results)
                            recyclerView.adapter = listAdapter
                        } else {
                            listAdapter.updateViewers(it.results)
                        }

                        if (::plurr.isInitialized) {
                            // The "N" placeholder in the plural string receives the member count
                            // as text, so 4 results format with "4".
                            memberCountText.text = plurr.format(R.string.plural_x_members, "N", it.results.size.toString())
                        }
                    }
                })
    }

    override fun onStop() {
        // Ends the state subscription before the fragment stops, so no update reaches its views
        // while it is stopped.
        disposables.dispose()

        super.onStop()
    }
}
