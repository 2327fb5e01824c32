package com.obnevio.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.MutableLiveData;

import com.evernote.ui.long_image.signature.SignatureSelectorViewModel;
import com.obnevio.R;

/**
 * Binds tvCreateTime to signatureViewModel.createTimeText (local field slot 0) and tvRegisterDuration to
 * signatureViewModel.useDurationText (slot 1); the other views are set by FooterPainter.
 */
public class LongImageFooterBindingImpl extends LongImageFooterBinding  {

    /** The variable id of signatureViewModel, the value sent to notifyPropertyChanged. */
    private static final int BR_SIGNATURE_VIEW_MODEL = 7;

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slots 1 and 2 are the bound views, reached through their tags binding_1 and binding_2.
        sViewsWithIds.put(R.id.iv_logo, 3);
        sViewsWithIds.put(R.id.card_qrcode, 4);
        sViewsWithIds.put(R.id.iv_qrcode, 5);
        sViewsWithIds.put(R.id.tv_claim, 6);
        sViewsWithIds.put(R.id.tv_scan_tip, 7);
        sViewsWithIds.put(R.id.tv_qr_code_ever_note, 8);
        sViewsWithIds.put(R.id.iv_ever_note_small, 9);
        sViewsWithIds.put(R.id.tv_ever_note, 10);
        sViewsWithIds.put(R.id.tv_nickname, 11);
        sViewsWithIds.put(R.id.iv_dot, 12);
        sViewsWithIds.put(R.id.tv_note_count, 13);
    }
    @NonNull
    private final LinearLayout mboundView0;

    public LongImageFooterBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 14 slots: root at 0, the two bound views at 1 and 2, and the eleven mapped ids at 3 to 13.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }
    private LongImageFooterBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 2 local fields, the createTimeText and useDurationText LiveData registered during executeBindings.
        super(bindingComponent, root, 2
            , (CardView) bindings[4]
            , (ImageView) bindings[12]
            , (ImageView) bindings[9]
            , (ImageView) bindings[3]
            , (ImageView) bindings[5]
            , (TextView) bindings[6]
            , (TextView) bindings[1]
            , (TextView) bindings[10]
            , (TextView) bindings[11]
            , (TextView) bindings[13]
            , (TextView) bindings[8]
            , (TextView) bindings[2]
            , (TextView) bindings[7]
            );
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.tvCreateTime.setTag(null);
        this.tvRegisterDuration.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x8 means full rebind; executeBindings tests 0xf for both texts.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR_SIGNATURE_VIEW_MODEL == variableId) {
            setSignatureViewModel((SignatureSelectorViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setSignatureViewModel(@Nullable SignatureSelectorViewModel SignatureViewModel) {
        this.mSignatureViewModel = SignatureViewModel;
        synchronized(this) {
            // 0x4 makes the next pass re-read both texts from the new model and move the observations onto it.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR_SIGNATURE_VIEW_MODEL);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeSignatureViewModelCreateTimeText((MutableLiveData<String>) object, fieldId);
            case 1 :
                return onChangeSignatureViewModelUseDurationText((MutableLiveData<String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeSignatureViewModelCreateTimeText(MutableLiveData<String> SignatureViewModelCreateTimeText, int fieldId) {
        // fieldId 0 is the whole-value change a LiveData reports.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeSignatureViewModelUseDurationText(MutableLiveData<String> SignatureViewModelUseDurationText, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        String signatureViewModelCreateTimeTextGetValue = null;
        String signatureViewModelUseDurationTextGetValue = null;
        SignatureSelectorViewModel signatureViewModel = mSignatureViewModel;
        MutableLiveData<String> signatureViewModelCreateTimeText = null;
        MutableLiveData<String> signatureViewModelUseDurationText = null;

        // 0xd = 0x1 | 0x4 | 0x8: a new createTimeText value, a new model or a full rebind.
        if ((dirtyFlags & 0xdL) != 0) {
                if (signatureViewModel != null) {
                    // read signatureViewModel.createTimeText
                    signatureViewModelCreateTimeText = signatureViewModel.getCreateTimeText();
                }
                updateLiveDataRegistration(0, signatureViewModelCreateTimeText);
                if (signatureViewModelCreateTimeText != null) {
                    signatureViewModelCreateTimeTextGetValue = signatureViewModelCreateTimeText.getValue();
                }
        }
        // 0xe = 0x2 | 0x4 | 0x8: a new useDurationText value, a new model or a full rebind.
        if ((dirtyFlags & 0xeL) != 0) {
                if (signatureViewModel != null) {
                    // read signatureViewModel.useDurationText
                    signatureViewModelUseDurationText = signatureViewModel.getUseDurationText();
                }
                updateLiveDataRegistration(1, signatureViewModelUseDurationText);
                if (signatureViewModelUseDurationText != null) {
                    signatureViewModelUseDurationTextGetValue = signatureViewModelUseDurationText.getValue();
                }
        }
        if ((dirtyFlags & 0xdL) != 0) {
            TextViewBindingAdapter.setText(this.tvCreateTime, signatureViewModelCreateTimeTextGetValue);
        }
        if ((dirtyFlags & 0xeL) != 0) {
            TextViewBindingAdapter.setText(this.tvRegisterDuration, signatureViewModelUseDurationTextGetValue);
        }
    }
    // 0x1: signatureViewModel.createTimeText changed, 0x2: signatureViewModel.useDurationText changed,
    // 0x4: signatureViewModel set, 0x8: full rebind
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
