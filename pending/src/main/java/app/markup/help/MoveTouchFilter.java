package app.markup.help;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that consumes only move events (action 2, ACTION_MOVE) and lets all other touch
 * actions through.
 */
class MoveTouchFilter implements View.OnTouchListener {

  MoveTouchFilter(MoveToolDialog moveToolDialog) {
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    return event.getAction() == 2;
  }
}
