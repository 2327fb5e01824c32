/*
 * Keeps the mention search EditText and the view model's keyword LiveData in sync in both
 * directions. executeBindings reads keyword, registers it as local field 0 and writes its value
 * into input. Later emissions come back through onFieldChange, which sets bit 0x1 and triggers
 * another pass. Typing runs the inverse listener, which writes the text back through
 * keyword.setValue. The watcher that calls that listener is installed only on a full rebind.
 */
package com.obnevio.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.obnevio.R;
import com.obnevio.peltelio.comment.viewmodel.MentionListViewModel;

public class DialogMentionListLayoutBindingImpl extends DialogMentionListLayoutBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slot 1 is absent because input has no id entry; mapBindings finds it by its binding tag,
        // and slots 2 to 9 are located by id.
        sViewsWithIds.put(R.id.iv_back, 2);
        sViewsWithIds.put(R.id.tv_title, 3);
        sViewsWithIds.put(R.id.add_contract_out, 4);
        sViewsWithIds.put(R.id.member_list, 5);
        sViewsWithIds.put(R.id.prompt_layout, 6);
        sViewsWithIds.put(R.id.status_icon, 7);
        sViewsWithIds.put(R.id.status_desc, 8);
        sViewsWithIds.put(R.id.loading_progress, 9);
    }
    @NonNull
    private final LinearLayout mboundView0;
    /**
     * Installed as the input's text watcher on the first full rebind, and called on each text
     * change.
     */
    private InverseBindingListener inputandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.keyword.value
            //         is viewModel.keyword.setValue((java.lang.String) callbackArg_0)
            String callbackArg_0 = TextViewBindingAdapter.getTextString(input);
            MentionListViewModel viewModel = mViewModel;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel.keyword
            MutableLiveData<String> viewModelKeyword = null;
            // viewModel.keyword != null
            boolean viewModelKeywordJavaLangObjectNull = false;



            // If viewModel or keyword is null, the typed text is dropped and nothing is written.
            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                viewModelKeyword = viewModel.getKeyword();

                viewModelKeywordJavaLangObjectNull = (viewModelKeyword) != (null);
                if (viewModelKeywordJavaLangObjectNull) {




                    // Setting the value notifies the registered LiveData, which marks 0x1 and
                    // rebinds; TextViewBindingAdapter.setText skips text that already matches, so
                    // no loop arises.
                    viewModelKeyword.setValue(callbackArg_0);
                }
            }
        }
    };

    public DialogMentionListLayoutBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Ten slots: the root, input at 1 and the eight id-mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private DialogMentionListLayoutBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Local field count 1 reserves the one observed slot used for keyword; the views follow
        // the base parameter order, for example bindings[4] as addContractOut.
        super(bindingComponent, root, 1
            , (ImageView) bindings[4]
            , (EditText) bindings[1]
            , (ImageView) bindings[2]
            , (ProgressBar) bindings[9]
            , (RecyclerView) bindings[5]
            , (LinearLayout) bindings[6]
            , (TextView) bindings[8]
            , (ImageView) bindings[7]
            , (TextView) bindings[3]
            );
        // Clears the binding tag that mapBindings used to find input.
        this.input.setTag(null);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Starts with bit 0x4, so the first executeBindings both sets the text and installs the
        // text watcher.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x4L;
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
        // 6 is the same id that setViewModel passes to notifyPropertyChanged; any other id is
        // rejected with false and nothing is stored.
        if (6 == variableId) {
            setViewModel((MentionListViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable MentionListViewModel ViewModel) {
        // The field is written before the flag update, so the scheduled pass reads the new model.
        this.mViewModel = ViewModel;
        synchronized(this) {
            // OR-ing keeps bits that are already pending, so several calls before a pass are
            // merged into one.
            mDirtyFlags |= 0x2L;
        }
        // Tells any callbacks registered on this binding that property 6 changed.
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field 0 is the keyword LiveData registered in executeBindings; other ids cause no
        // rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelKeyword((MutableLiveData<String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelKeyword(MutableLiveData<String> ViewModelKeyword, int fieldId) {
        // Only fieldId 0 marks keyword dirty and returns true; any other id returns false.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are copied and reset under one lock, so changes made during the pass set
            // new bits for the next one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        String viewModelKeywordGetValue = null;
        MentionListViewModel viewModel = mViewModel;
        MutableLiveData<String> viewModelKeyword = null;

        // Any of 0x1, 0x2 or 0x4 means the keyword must be read again; for example, setViewModel
        // leaves 0x2, and 0x2 & 0x7 is nonzero.
        if ((dirtyFlags & 0x7L) != 0) {



                if (viewModel != null) {
                    // read viewModel.keyword
                    viewModelKeyword = viewModel.getKeyword();
                }
                // Passing null when the model or keyword is missing removes any earlier
                // registration, so a replaced model's LiveData stops triggering rebinds.
                updateLiveDataRegistration(0, viewModelKeyword);


                if (viewModelKeyword != null) {
                    // read viewModel.keyword.getValue()
                    viewModelKeywordGetValue = viewModelKeyword.getValue();
                }
        }
        if ((dirtyFlags & 0x7L) != 0) {
            // Null text is passed when there is no model or no value, which empties the field.
            TextViewBindingAdapter.setText(this.input, viewModelKeywordGetValue);
        }
        // Only the full-rebind bit installs the watcher, so a pass after setViewModel (flags 0x2)
        // leaves it as it is.
        if ((dirtyFlags & 0x4L) != 0) {
            TextViewBindingAdapter.setTextWatcher(this.input, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, inputandroidTextAttrChanged);
        }
    }
    // 0x1: viewModel.keyword changed, 0x2: viewModel set, 0x4: full rebind
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
