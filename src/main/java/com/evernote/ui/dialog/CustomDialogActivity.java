/*
 * Base for activities shaped like dialogs. A subclass fills in the protected layout id, title,
 * button texts and listeners, then calls setupViews to inflate the layout and bind them. The root
 * layout sends touches to intercept, which finishes the activity when a touch lands outside the
 * dialog container. The fields must be set before setupViews, which reads them once; an empty
 * title or button text hides the matching views.
 */
package com.evernote.ui.dialog;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.evernote.ui.InterceptableRelativeLayout;
import com.evernote.ui.TouchEventInterceptor;
import com.evernote.ui.EvernoteActivity;
import com.evernote.util.SessionManager;
import com.obnevio.R;
import logging2.Logger2;

/**
 * A dialog-styled activity that is finished by touching outside the dialog.
 * 
 * subclass can set view content and dialog buttons, or just do all
 * stuff oneself.
 *
 */
public abstract class CustomDialogActivity extends EvernoteActivity implements TouchEventInterceptor{

  static {
    Logger2.forClass(CustomDialogActivity.class);
  }

  /**
   * Subclasses may replace this before setupViews. The layout must contain base_layout as an
   * InterceptableRelativeLayout and a date_picker_dialog container for the touch check.
   */
  protected int layoutId = R.layout.custom_dialog_layout;
  protected String title = null;
  protected String positiveText = null;
  protected String negativeText = null;
  protected View.OnClickListener positiveListener = null;
  protected View.OnClickListener negativeListener = null;
  
  protected ViewGroup dialogContainer = null;
  protected TextView titleView = null;
  protected Button positiveButton = null;
  protected Button negativeButton = null;

  protected void setupViews(){
    setContentView(layoutId);

    ((InterceptableRelativeLayout) findViewById(R.id.base_layout)).setTouchInterceptor(this);
    
    // intercept measures this view on every touch, so the layout must contain it.
    dialogContainer = (ViewGroup)findViewById(R.id.date_picker_dialog); 

    if (!TextUtils.isEmpty(title)) {
      titleView = (TextView) findViewById(R.id.title);
      titleView.setText(title);
    } else {
      // Each title view is looked up and hidden only if present, so layouts without a title bar
      // also work. The titleView field stays null on this path.
      View titleLayout = findViewById(R.id.title_layout);
      if(titleLayout != null){
        titleLayout.setVisibility(View.GONE);
      }
      View titleView = findViewById(R.id.title);
      if(titleView != null){
        titleView.setVisibility(View.GONE);
      }
      View titleDivider = findViewById(R.id.title_divider);
      if(titleDivider != null){
        titleDivider.setVisibility(View.GONE);
      }
    }

    if (!TextUtils.isEmpty(null)) {
      TextView messageView = (TextView) findViewById(R.id.message);
      messageView.setText(null);
    }

    // A button with empty text is hidden rather than shown blank, and its listener is never
    // attached.
    positiveButton = (Button)findViewById(R.id.positiveButton);
    if(positiveButton != null){
      if(!TextUtils.isEmpty(positiveText)){
        positiveButton.setVisibility(View.VISIBLE);
        positiveButton.setText(positiveText);
        positiveButton.setOnClickListener(positiveListener);
      }else{
        positiveButton.setVisibility(View.GONE);
      }
    }

    negativeButton = (Button)findViewById(R.id.negativeButton);
    if(negativeButton != null){
      if(!TextUtils.isEmpty(negativeText)){
        negativeButton.setVisibility(View.VISIBLE);
        negativeButton.setText(negativeText);
        negativeButton.setOnClickListener(negativeListener);
      }else{
        negativeButton.setVisibility(View.GONE);
      }
    }
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Records a login event for the current account each time the dialog comes to the front.
    SessionManager.getInstance().recordLoginEvent(getAccount());
  }

  @Override
  public boolean intercept(MotionEvent event) {
    boolean isTouchOnDialog = false;
    Rect rect = new Rect();
    dialogContainer.getGlobalVisibleRect(rect);
    // For example, with a container rect of (100,300)-(980,1200), a touch at (50,400) falls
    // outside and the activity finishes.
    if( rect.contains((int)event.getX(), (int)event.getY()) ){
      isTouchOnDialog = true;
    }
    
    Logger2.logVerbose("touch is on dialog? =" + isTouchOnDialog);
    if(!isTouchOnDialog){
      finish();
    }

    return false;
  }

}
