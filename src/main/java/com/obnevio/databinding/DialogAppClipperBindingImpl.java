/*
 * Fills DialogAppClipperBinding from one mapBindings pass over the dialog_app_clipper tree and
 * keeps one dirty bit, so a rebind only clears that bit. After the four controls in slots 1 to 4,
 * the ids come in five blocks of four: a guide container followed by its icon, title and subtitle.
 * The constructor reorders these slots into the superclass's grouped parameter order.
 */
package com.obnevio.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obnevio.R;

public class DialogAppClipperBindingImpl extends DialogAppClipperBinding {

    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Slot 0 is the LinearLayout root, and the blocks start at 5, 9, 13, 17 and 21. A guide's
        // icon, title and subtitle therefore sit at its slot plus 1, 2 and 3. Inserting a view
        // shifts every later slot and every index used in the constructor.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.app_clipper_cancel, 1);
        sViewsWithIds.put(R.id.app_clipper_confirm, 2);
        sViewsWithIds.put(R.id.app_clipper_input, 3);
        sViewsWithIds.put(R.id.app_clipper_paste, 4);
        sViewsWithIds.put(R.id.guide_wechat_account, 5);
        sViewsWithIds.put(R.id.icon_wechat_account, 6);
        sViewsWithIds.put(R.id.title_wechat_account, 7);
        sViewsWithIds.put(R.id.subtitle_wechat_account, 8);
        sViewsWithIds.put(R.id.guide_wechat_assistant, 9);
        sViewsWithIds.put(R.id.icon_wechat_assistant, 10);
        sViewsWithIds.put(R.id.title_wechat_assistant, 11);
        sViewsWithIds.put(R.id.subtitle_wechat_assistant, 12);
        sViewsWithIds.put(R.id.guide_system_share, 13);
        sViewsWithIds.put(R.id.icon_system_share, 14);
        sViewsWithIds.put(R.id.title_system_share, 15);
        sViewsWithIds.put(R.id.subtitle_system_share, 16);
        sViewsWithIds.put(R.id.guide_weibo, 17);
        sViewsWithIds.put(R.id.icon_weibo, 18);
        sViewsWithIds.put(R.id.title_weibo, 19);
        sViewsWithIds.put(R.id.subtitle_weibo, 20);
        sViewsWithIds.put(R.id.guide_browser_plugin, 21);
        sViewsWithIds.put(R.id.icon_browser_plugin, 22);
        sViewsWithIds.put(R.id.title_browser_plugin, 23);
        sViewsWithIds.put(R.id.subtitle_browser_plugin, 24);
    }

    public DialogAppClipperBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 25 slots are the 24 ids plus the root.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 25, null, sViewsWithIds));
    }
    private DialogAppClipperBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots are picked across blocks to match the superclass order. guideBrowserPlugin takes
        // slot 21, guideSystemShare 13 and guideWechatAccount 5, and iconBrowserPlugin takes 22,
        // subtitleBrowserPlugin 24 and titleBrowserPlugin 23. An index pointing at a view of
        // another class fails its cast here, while one of the same class binds silently to the
        // wrong view.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.EditText) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[21]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[13]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[5]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[9]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[17]
            , (android.widget.ImageView) bindings[22]
            , (android.widget.ImageView) bindings[14]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.ImageView) bindings[10]
            , (android.widget.ImageView) bindings[18]
            , (android.widget.TextView) bindings[24]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[20]
            , (android.widget.TextView) bindings[23]
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[19]
            );
        ((android.widget.LinearLayout) bindings[0]).setTag(null);
        // Tags the root so later lookups on it return this binding.
        setRootTag(root);
        // Narrows dirtyFlags from all ones to 0x1 and schedules the first pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // Nothing is bound to a variable, so clearing the bit is the whole pass.
        synchronized(this) {
            this.dirtyFlags = 0;
        }
    }
    // dirty flag
    private  long dirtyFlags = 0xffffffffffffffffL;
}
