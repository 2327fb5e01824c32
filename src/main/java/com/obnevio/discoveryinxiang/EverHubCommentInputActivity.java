/*
 * Comment entry screen that reads a reply target and guid from the launching Intent and restores
 * any draft kept in a process-wide LRU cache under a key built from those three values. It returns
 * the typed text to the caller through setResult. While the user types, the TextWatcher callback
 * keeps the Done button's enabled state and an over-2000-character counter in step with the text.
 * Window insets supply the tallest size the box may grow to, and the expand icon animates the box
 * between that size and a fixed 100 dp. On destroy, non-empty text is written back to the cache,
 * so reopening the same reply restores it.
 */
package com.obnevio.discoveryinxiang;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.evernote.ui.helper.DisplayUtils;
import com.evernote.ui.EvernoteActivity;
import com.evernote.util.ToastUtils;
import com.evernote.util.KeyboardUtils;
import com.obnevio.R;

import app.helper.CommonUtils;

/**
 * 输入界面
 */
public class EverHubCommentInputActivity extends EvernoteActivity implements View.OnClickListener,
        OnApplyWindowInsetsListener, TextWatcher {

    /**
     * Intent extra names. LRU_KEY is also set on the result Intent, so the caller receives the
     * draft key.
     */
    private static final String REPLY_ID = "REPLY_ID";
    private static final String REPLY_NAME = "REPLY_NAME";
    private static final String LRU_KEY = "LRU_KEY";
    private static final String GUID = "GUID";

    // 输入框最大高度
    private int mExpandedHeight;
    // 输入框最小高度
    private int mCollapsedHeight;

    EditText mInputEdit;
    public static final int NO_FLAGS = 0;
    // 缓存
    private static LruCache<String, String> sDraftCache = new LruCache<>(1024);

    private ImageView mExpandIcon;
    private TextView mDoneButton;
    private TextView mCounterText;

    private String mReplyName;
    private String mReplyId;
    private String mGuid;

    // 是否已展开
    private boolean mExpanded;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ever_hub_comment_input_activity);
        // The collapsed height is a fixed 100 dp in pixels; mExpandedHeight stays 0 until
        // onApplyWindowInsets runs.
        mCollapsedHeight = CommonUtils.dpToPx(this, 100.0f);

        mInputEdit = findViewById(R.id.et_input);

        mExpandIcon = findViewById(R.id.input_expand);

        mDoneButton = findViewById(R.id.input_done);

        mCounterText = findViewById(R.id.txt_alert_counter);

        Intent intent = getIntent();
        mReplyName = intent.getStringExtra(REPLY_NAME);
        mReplyId = intent.getStringExtra(REPLY_ID);
        mGuid = intent.getStringExtra(GUID);
        // The hint names the reply target. A name over 20 characters uses a separate string with
        // only its first 20 characters, so a 25-character name shows characters 0 to 19. With no
        // reply name, the layout's own hint stays.
        if (!TextUtils.isEmpty(mReplyName)) {
            if (mReplyName.length() <= 20) {
                mInputEdit.setHint(getString(R.string.comment_reply, mReplyName));
            } else {
                mInputEdit.setHint(getString(R.string.comment_reply_long_nick_name,
                        mReplyName.substring(0, 20)));
            }
        }

        findViewById(R.id.cover).setOnClickListener(this);
        mExpandIcon.setOnClickListener(this);

        mDoneButton.setOnClickListener(this);
        // Done starts disabled at 30% opacity, and afterTextChanged is the only place that enables
        // it.
        mDoneButton.setEnabled(false);
        mDoneButton.setAlpha(0.3f);

        // The watcher is attached before the draft is restored, so setText below triggers
        // afterTextChanged and enables Done (and the counter) for a non-empty draft.
        mInputEdit.addTextChangedListener(this);
        mInputEdit.requestFocus();

        // The cache is static, so drafts outlive this activity for the life of the process.
        // LruCache counts each entry as size 1 by default, which caps it at 1024 drafts and evicts
        // the least recently used.
        String draft = sDraftCache.get(getDraftKey());
        if (!TextUtils.isEmpty(draft)) {
            mInputEdit.setText(draft);
            mInputEdit.setSelection(draft.length());
        }
        KeyboardUtils.showKeyboard(this, mInputEdit);

        // Registering on the decor view delivers the window insets, including the bottom inset
        // taken by the keyboard, to onApplyWindowInsets, which keeps mExpandedHeight current.
        ViewCompat.setOnApplyWindowInsetsListener(getWindow().getDecorView(), this);
    }

    @Override
    protected void onDestroy() {
        // Only non-empty text is saved. Emptying the box leaves any earlier draft under the same
        // key in the cache.
        super.onDestroy();
        mInputEdit.removeTextChangedListener(this);
        if (mInputEdit.getText() != null && !TextUtils.isEmpty(mInputEdit.getText().toString())) {
            sDraftCache.put(getDraftKey(), mInputEdit.getText().toString());
        }
    }

    // 是否超过输入上限
    private boolean isOverLimit() {
        Editable editable = mInputEdit.getText();
        // Exactly 2000 characters is allowed; 2001 or more counts as over the limit.
        return editable != null && editable.length() > 2000;
    }

    // 缓存的key
    private String getDraftKey() {
        // Plain string concatenation, so a null part becomes the text "null"; for example, guid g1
        // with no reply extras gives "g1nullnull".
        return mGuid + mReplyName + mReplyId;
    }

    @Override
    public void beforeTextChanged(final CharSequence charSequence, final int i, final int i1, final int i2) {

    }

    @Override
    public void onTextChanged(final CharSequence charSequence, final int i, final int i1, final int i2) {
    }

    @Override
    public void afterTextChanged(final Editable editable) {
        // 更新输入上限提示
        if (isOverLimit()) {
            mCounterText.setVisibility(View.VISIBLE);
            // The counter shows how far over the limit the text is; for example, 2005 characters
            // shows "-5".
            mCounterText.setText("-".concat(String.valueOf(editable.length() - 2000)));
        } else {
            mCounterText.setVisibility(View.GONE);
        }
        // 控制完成按钮是否可用
        if (editable != null && editable.length() != 0) {
            // Done is enabled for any non-empty text, even over the limit; onClick then rejects
            // over-limit text with a toast.
            mDoneButton.setEnabled(true);
            mDoneButton.setAlpha(1.0f);
        } else {
            mDoneButton.setEnabled(false);
            mDoneButton.setAlpha(0.3f);
        }
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(final View v,
                                                  final WindowInsetsCompat insets) {
        // Expanded height is the screen height minus the top and bottom system insets minus 108
        // dp. For example, a 2000 px screen with an 80 px top inset, a 900 px bottom inset and 108
        // dp converting to 324 px gives 696 px. The insets are returned unchanged, so the views
        // still receive them.
        int height = DisplayUtils.getScreenHeight();

        // 计算输入框的最大高度
        mExpandedHeight = height - insets.getSystemWindowInsetBottom() - insets.getSystemWindowInsetTop()
                - CommonUtils.dpToPx(this, 108.0f);
        return insets;
    }

    @Override
    public void onClick(final View v) {

        switch (v.getId()) {
            // Tapping the cover closes the screen without setResult, so the caller gets
            // RESULT_CANCELED and the text survives only through the draft saved in onDestroy.
            case R.id.cover:
                finish();
                break;
            case R.id.input_done:

                // Checked before the text is read, so an over-limit comment never reaches the
                // caller.
                if (isOverLimit()) {
                    // 超过上限提示
                    ToastUtils.makeText(R.string.comments_capacity_warning, Toast.LENGTH_LONG).show();
                    return;
                }

                String inputString = mInputEdit.getText().toString();
                // The comment text travels as the result Intent's data URI via Uri.parse, with the
                // draft key alongside. Empty text does nothing, and the screen stays open.
                if (!TextUtils.isEmpty(inputString)) {
                    Intent intent = new Intent();
                    intent.setData(Uri.parse(inputString));
                    intent.putExtra(LRU_KEY, getDraftKey());
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;

            case R.id.input_expand:
                // 展开或收起输入框

                mExpandIcon.setImageResource(mExpanded ? R.drawable.ic_everhub_comment_expand : R.drawable.ic_everhub_comment_fold);

                // The animation starts from the box's current measured height. Collapsing targets
                // 100 dp; expanding targets the inset-based height but never less than 100 dp,
                // which also covers mExpandedHeight still being 0 when no insets have arrived.
                ValueAnimator inputHeightAnimator = ValueAnimator
                        .ofInt(mInputEdit.getHeight(), mExpanded ? mCollapsedHeight : Math.max(mCollapsedHeight, mExpandedHeight));

                inputHeightAnimator.setDuration(500L);
                inputHeightAnimator.setInterpolator(new DecelerateInterpolator());

                ViewGroup.LayoutParams layoutParams = mInputEdit.getLayoutParams();
                inputHeightAnimator.addUpdateListener(new HeightAnimatorUpdateListener(this, layoutParams));
                inputHeightAnimator.start();
                // The flag is flipped only after the animator is built, because both the icon
                // choice and the target height above read the old state.
                mExpanded = !mExpanded;
                break;
        }

    }
}
