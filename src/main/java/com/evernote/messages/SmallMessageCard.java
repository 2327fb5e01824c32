/*
 * A card variant whose layout depends only on the centered flag, ignoring any explicit layout or
 * display type. It builds its view once and reuses it.
 */
package com.evernote.messages;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.evernote.client.Account2;
import com.evernote.client.AccountInfo2;
import com.obnevio.R;

public class SmallMessageCard extends BaseMessageCard
{

    public SmallMessageCard(Activity activity, Account2 account, int titleRes, int bodyRes, int iconRes)
    {
        super(activity, account, titleRes, bodyRes, iconRes);
        centered = false;
    }

    public SmallMessageCard(Activity activity, Account2 account, int titleRes, int bodyRes, int iconRes, boolean flag)
    {
        super(activity, account, titleRes, bodyRes, iconRes);
        centered = flag;
    }

    @Override
    public View createView(Context context, AccountInfo2 accountinfo2, ViewGroup viewgroup)
    {
        // Only the first call's parent is used for inflation. Later calls return the same view
        // even for another parent, so it must be removed from its old parent before being added
        // elsewhere.
        if(cachedView == null)
            cachedView = inflateView(context, accountinfo2, null, viewgroup);
        return cachedView;
    }

    @Override
    protected int getLayoutRes()
    {
        // centered picks the large centered layout. The five-argument constructor leaves it false,
        // which gives the small layout.
        if(centered)
            return R.layout.large_message_card_centered;
        else
            return R.layout.small_message_card;
    }

    private View cachedView;
    private final boolean centered;
}
