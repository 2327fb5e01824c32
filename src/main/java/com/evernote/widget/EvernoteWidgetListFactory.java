/*
 * Supplies the rows of a collection app widget. Position 0 is always a header, and positions 1..n
 * map to rows 0..n-1 of a per-list-type delegate. onDataSetChanged reloads this widget's settings
 * through WidgetSettingsManager, detects a change of list type or filter key, and lets
 * getOrCreateDelegate close the old delegate and build a new one. The delegate's TransientInfo
 * then selects which update cause is dispatched, and the widget frame is partially updated. The
 * delegate and widgetSettings fields are written there and read by getCount and getViewAt, and
 * onDestroy closes and clears the delegate.
 */
package com.evernote.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Binder;
import android.text.TextUtils;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import androidx.annotation.NonNull;

import com.evernote.client.Account2;
import com.evernote.client.AccountInfo2;
import com.evernote.provider.EvernoteProvider;
import com.obnevio.R;

import logging2.Logger2;

public class EvernoteWidgetListFactory implements RemoteViewsService.RemoteViewsFactory {


    protected static final Logger2 LOG = Logger2.forClass(EvernoteWidgetListFactory.class);

    private ViewFactoryDelegate delegate;
    /**
     * Filter GUID last seen for this widget. It is compared with the freshly loaded settings to
     * decide whether the delegate must be rebuilt.
     */
    private String listKey;

    private Context appContext;
    private int widgetId;
    /**
     * List type id last seen. It starts from the intent extra, or 0 when that extra is absent.
     */
    private int listType;
    private BridgeNotification widgetSettings;
    private RelativeDateFormatter noteDataSource;

    /**
     * Row source for one list type. An empty getTitle means the header comes from getHeaderView
     * instead of the built-in header layouts.
     */
    public interface ViewFactoryDelegate {
        boolean hasItem(int position);

        RemoteViews getViewAt(int position);

        int getCount();
        String getTitle();
        RemoteViews getHeaderView();
        EvernoteWidgetListService.TransientInfo buildTransientInfo(BridgeNotification widgetSettings);
        void close();
    }

    public EvernoteWidgetListFactory(Context context, @NonNull Intent intent) {
        this.appContext = context;
        // A missing extra leaves widgetId as AppWidgetManager.INVALID_APPWIDGET_ID.
        this.widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        listType = intent.getIntExtra("WIDGET_NOTE_LIST_TYPE", 0);
        listKey = intent.getStringExtra("WIDGET_NOTE_LIST_KEY");
        // One formatter per factory, shared by the reminder delegate and the default delegate.
        noteDataSource = new RelativeDateFormatter(context);
    }

    @Override
    public void onCreate() {
    }

    /**
     * Rebuilds only when settings are non-null and either no delegate exists or anyListChange is
     * set. widgetSettings is overwritten on every call, even with null.
     */
    private EvernoteWidgetListService.TransientInfo getOrCreateDelegate(BridgeNotification bridgeNotification, boolean anyListChange) {
        widgetSettings = bridgeNotification;
        if (bridgeNotification != null && ((delegate == null) || anyListChange)) {
            if (delegate != null) {
                delegate.close();
            }
            String key = bridgeNotification.filterByGuid;
            widgetSettings = bridgeNotification;
            // An id that maps to no NoteListType leaves the new delegate null. The old one has
            // already been closed, so the widget ends up with no delegate.
            NoteListType noteListType = NoteListType.getNoteListType(bridgeNotification.listType);
            ViewFactoryDelegate delegate = null;
            if (noteListType != null) {
                // REMINDERS builds DeleteScheduleCoroutine and SHORTCUTS builds CeInfoProvider.
                // Every other type builds EvernoteWidgetListFactory2 with the filter key.
                switch (noteListType) {
                    case REMINDERS:
                        delegate = new DeleteScheduleCoroutine(appContext, bridgeNotification, noteDataSource);
                        break;
                    case SHORTCUTS:
                        delegate = new CeInfoProvider(appContext, bridgeNotification);
                        break;
                    default:
                        delegate = new EvernoteWidgetListFactory2(appContext, noteDataSource, bridgeNotification, key);
                        break;
                }
            }
            this.delegate = delegate;
        }
        // Outside the block this reads the field, so a delegate kept from an earlier call still
        // produces a TransientInfo.
        return delegate != null ? delegate.buildTransientInfo(bridgeNotification) : null;
    }

    public void onDestroy() {
        if (this.delegate != null) {
            this.delegate.close();
            this.delegate = null;
        }
    }

    /**
     * One extra slot for the header. For example, 5 delegate rows give 6, and no delegate gives 1.
     */
    public int getCount() {
        int itemCount = 0;
        if (delegate != null) {
            itemCount = delegate.getCount();
        }
        // add 1 for header view
        return itemCount + 1;
    }

    public RemoteViews getLoadingView() {
        return new RemoteViews(appContext.getPackageName(), R.layout.app_widget_list_loading_layout);
    }

    public RemoteViews getViewAt(int position) {
        RemoteViews list;
        if (position < 1) {
            try {
                if (delegate == null) {
                    list = new RemoteViews(appContext.getPackageName(), R.layout.empty_view);
                    return list;
                }
                String title = delegate.getTitle();

                // An empty title defers to the delegate's own header. If that header is null, the
                // error is logged and the code falls through to the empty view below.
                if (TextUtils.isEmpty(title)) {
                    RemoteViews headerView = delegate.getHeaderView();
                    if (headerView == null) {
                        LOG.error("getHeaderView - getHeaderView() returned null; check your Delegate implementation!", null);
                    } else {
                        list = headerView;
                        return list;
                    }

                }
                else
                {
                    Account2 account=widgetSettings.account;
                    int[] viewsId;
                    // Expired accounts get the business header, with the business name shown after
                    // an em dash when it is non-empty.
                    if ((account!=null)&&(account.isExpired()))
                    {
                        AccountInfo2 accountInfo =account.getAccountInfo();
                        list = new RemoteViews(appContext.getPackageName(), R.layout.app_widget_header_layout_business);
                        viewsId=new int[]{R.id.title, R.id.business_name};
                        String businessName=accountInfo.getBusinessName();
                        if (!TextUtils.isEmpty(businessName))
                        {
                            list.setTextViewText(R.id.business_name, "\u2014" + businessName);
                        }

                    }
                    else {
                        list = new RemoteViews(appContext.getPackageName(), R.layout.app_widget_header_layout);
                        viewsId=new int[]{R.id.title};
                    }
                    list.setTextViewText(R.id.title, title);
                    Resources res = appContext.getResources();
                    // Theme 1 picks the ffffff colour resource and any other theme the 212121 one.
                    // The colour is applied to every header text view listed in viewsId.
                    int colorId=widgetSettings != null&&widgetSettings.theme == 1
                            ? res.getColor(R.color.yxcommon_day_ffffff)
                            : res.getColor(R.color.yxcommon_day_212121);

                    for (int viewId:viewsId) {
                        list.setInt(viewId, "setTextColor",colorId);
                    }
                    return list;
                }

            } catch (Exception e) {
                LOG.error("getHeaderView pos = " + position + e,e);
            }
            // Reached when getHeaderView returned null or any exception was thrown while building
            // the header.
            list = new RemoteViews(appContext.getPackageName(), R.layout.empty_view);
            return list;
        }

        // Shifts past the header. For example, widget position 3 becomes delegate row 2.
        position--;

        if (delegate == null) {
            LOG.error("mViewFactoryDelegate is null", null);
            list = new RemoteViews(appContext.getPackageName(), R.layout.app_widget_list_item_layout);

        } else {
            EvernoteProvider.checkCaller(Binder.getCallingUid());

            list = delegate.getViewAt(position);
        }
        return list;
    }

    public int getViewTypeCount() {
        // Fixed at 7. The launcher requires every distinct layout returned by getViewAt (header,
        // empty, item and delegate rows) to fit within this count.
        return 7;
    }

    public long getItemId(int position) {
        return position;
    }

    public boolean hasStableIds() {
        return false;
    }

    /**
     * Runs whenever the widget's data is invalidated. A failure anywhere is logged and swallowed.
     */
    public void onDataSetChanged() {
        LOG.info("EvernoteWidgetListFactory:onDataSetChanged", null);
        try {
            BridgeNotification bridgeNotification = WidgetSettingsManager.getSettings(appContext, widgetId);
            boolean anyChange = false;
            if (bridgeNotification != null) {
                // A change is flagged when the key differs (for example "a" then "b", or "a" then
                // null), when a null key gains a value, or when the list type differs. Two null
                // keys with the same type count as no change.
                boolean noteListTypeChanged = (listType != bridgeNotification.listType);
                if (listKey != null) {
                    anyChange =(!listKey.equals(bridgeNotification.filterByGuid));
                } else if (bridgeNotification.filterByGuid!= null) {
                    anyChange = true;
                }
                anyChange = anyChange || noteListTypeChanged;
                // The new values are stored so the next call compares against them.
                listType = bridgeNotification.listType;
                listKey = bridgeNotification.filterByGuid;
            } else {
                LOG.error("EvernoteWidgetListFactory:onDataSetChanged hashCode = " + hashCode() + ": could not get settings for widget " + widgetId, null);
            }
            EvernoteProvider.checkCaller(Binder.getCallingUid());

            EvernoteWidgetListService.TransientInfo transientInfo=getOrCreateDelegate(bridgeNotification, anyChange);
            // Exactly one cause is dispatched: error wins over empty, and empty wins over a normal
            // list update.
            if (transientInfo != null) {
                if (transientInfo.error) {
                    Intent intent = new Intent("android.intent.action.RUN");
                    intent.putExtra("CAUSE_OF_UPDATE", "ACTION_WIDGET_LIST_ERROR");
                    intent.putExtra("WidgetProviderClass", EvernoteWidgetListProvider.class.getName());
                    intent.putExtra("WIDGET_ID", widgetId);
                    EvernoteWidgetListService.dispatch(intent);
                } else if (transientInfo.empty) {
                    Intent intent = new Intent("android.intent.action.RUN");
                    intent.putExtra("CAUSE_OF_UPDATE", "ACTION_WIDGET_NO_NOTES");
                    intent.putExtra("WidgetProviderClass", EvernoteWidgetListProvider.class.getName());
                    intent.putExtra("WIDGET_ID", widgetId);
                    EvernoteWidgetListService.dispatch(intent);
                } else {
                    Intent intent = new Intent("android.intent.action.RUN");
                    intent.putExtra("CAUSE_OF_UPDATE", "ACTION_UPDATE_LIST_VIEW");
                    intent.putExtra("WidgetProviderClass", EvernoteWidgetListProvider.class.getName());
                    intent.putExtra("WIDGET_ID", widgetId);
                    EvernoteWidgetListService.dispatch(intent);
                }
            } else {
                LOG.error("onDataSetChanged could not get widgetTransientInfo for " + widgetId, null);
                // With no delegate result, the service's stored TransientInfo for this widget is
                // marked as an error instead of dispatching.
                transientInfo =EvernoteWidgetListService.getTransientInfo(widgetId);
                transientInfo.error = true;
            }

            // The widget frame is rebuilt and partially updated on every path that reaches here,
            // whichever cause was chosen.
            RemoteViews updateViews = new RemoteViews(appContext.getPackageName(), R.layout.app_widget_list_layout);
            EvernoteWidgetListProvider.updateWidgetViews(appContext,updateViews,bridgeNotification);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(appContext);
            appWidgetManager.partiallyUpdateAppWidget(this.widgetId, updateViews);
        } catch (Exception ex) {
            LOG.error("onDataSetChanged:exception",ex);
        }
    }
}
