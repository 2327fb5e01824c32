/*
 * Declares typed, non-null references to the AI assistant web screen's views. These cover the
 * back, new-chat and chat-history buttons, the title, the action row and its spacing, and the
 * frame that hosts web content. The protected constructor fills the fields from views its subclass
 * maps out of the inflated layout. inflate() builds an instance through the data binding library
 * with the default component.
 */
package com.obnevio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.obnevio.R;

public abstract class ActivityAiAssistantWebBinding extends ViewDataBinding {
    @NonNull
    public final Space actionSpacing;
    @NonNull
    public final LinearLayout navActions;
    @NonNull
    public final ImageButton navBack;
    @NonNull
    public final ImageButton navChatHistory;
    @NonNull
    public final ImageButton navNewChat;
    @NonNull
    public final TextView navigationTitle;
    @NonNull
    public final FrameLayout webContainer;

    /**
     * The int goes to ViewDataBinding as the number of observed local fields. The generated
     * subclass passes 0 because this layout observes nothing.
     */
    protected ActivityAiAssistantWebBinding(Object obj, View view, int i10, Space space, LinearLayout linearLayout, ImageButton imageButton, ImageButton imageButton2, ImageButton imageButton3, ConstraintLayout constraintLayout, TextView textView, FrameLayout frameLayout) {
        super(obj, view, i10);
        this.actionSpacing = space;
        this.navActions = linearLayout;
        this.navBack = imageButton;
        this.navChatHistory = imageButton2;
        this.navNewChat = imageButton3;
        this.navigationTitle = textView;
        this.webContainer = frameLayout;
    }

    @NonNull
    public static ActivityAiAssistantWebBinding inflate(@NonNull LayoutInflater layoutInflater) {
        // With a null parent and attachToRoot false, the caller must add the returned binding's
        // root view to a hierarchy itself.
        return (ActivityAiAssistantWebBinding) ViewDataBinding.inflateInternal(layoutInflater, R.layout.activity_ai_assistant_web, null, false, DataBindingUtil.getDefaultComponent());
    }
}
