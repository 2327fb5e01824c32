/*
 * Finds or creates the notebook that exports go into, and reports the outcome through an
 * ExportCallback. It registers itself on the RxBus when built and then handles two network
 * results. A failed query or create result is reported as a failed export, while a successful
 * query is checked inside a TaskExecutor task. If the first returned notebook has type 1 and its
 * guid exists in the local notebooks table, the callback is told to export there. Otherwise a
 * notebook with a free default name is created through an EvernoteService intent.
 */
package com.obnevio.discoveryinxiang.exportnote.manager;

import android.content.Intent;
import android.database.Cursor;

import androidx.annotation.Keep;

import com.evernote.client.EvernoteService;
import com.evernote.publicinterface.ProviderContract.Notebooks;
import com.evernote.util.AccountUtils;
import com.obnevio.discoveryinxiang.common.callback.ExportCallback;
import com.obnevio.discoveryinxiang.common.executor.TaskExecutor;
import com.obnevio.discoveryinxiang.net.bean.ZYNetQueryBean;
import com.obnevio.discoveryinxiang.net.bean.ZYNetUpdateBean;
import com.obnevio.rxbus.RxBus;
import com.obnevio.rxbus.RxBusSubscribe;

import java.net.HttpURLConnection;
import java.util.List;

public class ZYNotebookManager {
    private ExportCallback callback;

    public ZYNotebookManager(ExportCallback callback) {
        RxBus.getDefault().register(this);
        this.callback = callback;
    }

    private boolean hasNotebookNamed(String notebook) {
        return AccountUtils.accountManager().getAccount().notebookHelper().notebookNameExists(notebook, true, false);
    }

    /**
     * Uses the first free name among the base name, then base plus 1, base plus 2 and so on.
     * Example: if the base and base plus 1 are taken, the loop checks base plus 1, then base plus
     * 2, and sends base plus 2. Creating the notebook reports nothing to the callback.
     */
    public void createDefaultNotebook() {
        String notebook = "读书笔记";
        int i = 1;
        // append a counter until the name is not taken
        for (boolean contain = hasNotebookNamed(notebook); contain; contain = hasNotebookNamed(notebook)) {
            notebook = "读书笔记" + i;
            i++;
        }
        // The save is requested through an intent carrying the current account's extras, with a
        // notebook that is neither business, linked nor offline.
        Intent intent = new Intent("com.obnevio.action.SAVE_NOTEBOOK");
        AccountUtils.accountManager().putAccountExtras(intent, AccountUtils.accountManager().getAccount());
        intent.putExtra("name", notebook);
        intent.putExtra("is_business", false);
        intent.putExtra("is_linked", false);
        intent.putExtra("offline", false);
        EvernoteService.start(intent);
    }

    @RxBusSubscribe
    @Keep
    public void onCreateZYNotebook(final ZYNetUpdateBean bean) {
        // Only failure is handled here: a null bean, an HTTP status other than 200 or a body code
        // other than 200 reports a failed export. A successful result needs no action.
        if (bean == null || bean.getHttpCode() != HttpURLConnection.HTTP_OK || bean.getCode() != 200) {
            if(callback != null){
                callback.onExportFailed(null);
            }
        }
    }

    @RxBusSubscribe
    @Keep
    public void onQueryZYNotebook(final ZYNetQueryBean bean) {
        if (bean == null || bean.getHttpCode() != HttpURLConnection.HTTP_OK || bean.getCode() != 200) {
            if(callback != null){
                callback.onExportFailed(null);
            }
            return;
        }
        // The notebook check and any creation run in a TaskExecutor task rather than in this
        // handler.
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ZYNetQueryBean.DataBean dataBean = bean.getData();
                if (dataBean != null && dataBean.getNotebookList() != null && dataBean.getNotebookList().size() > 0) {
                    List<ZYNetQueryBean.ZYNotebookBean> list = dataBean.getNotebookList();
                    // Only the first notebook in the list is considered. A type other than 1, a
                    // guid that is not found locally and an empty or missing list all lead to
                    // creating a default notebook.
                    int type = list.get(0).getType();
                    if (type == 1) {
                        String guid = list.get(0).getGuid();
                        if(checkNotebookExist(guid)){
                            if(callback != null){
                                callback.exportInBackground(guid);
                            }
                        }else {
                            createDefaultNotebook();
                        }
                    } else {
                        createDefaultNotebook();
                    }
                } else {
                    createDefaultNotebook();
                }
            }
        });
    }

    // looks the notebook up in the local database by its guid
    private boolean checkNotebookExist(String guid){
        boolean isExist = false;
        Cursor cursor = null;
        // Any exception from the query is printed and treated as not found, which makes the caller
        // create a new notebook. The cursor is closed in every case.
        try {
            cursor = AccountUtils.accountManager().getAccount().contentProvider().query(Notebooks.CONTENT_URI, null, "guid =?", new String[]{guid}, "service_created DESC");
            if (cursor != null && cursor.moveToFirst()) {
                isExist =  true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isExist;
    }
}
