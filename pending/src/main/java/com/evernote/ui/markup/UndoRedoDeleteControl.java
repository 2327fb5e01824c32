/*
 * A FrameLayout holding undo, redo and delete buttons that act on a BaseDaltetroView model and an
 * optional SkitchActiveDrawingView. After setViewState, each update from the model recomputes
 * which buttons are visible from its stacks, its active node and full-screen text editing. A click
 * logs a tracking event when a tracker exists, then undoes, redoes or deletes through the model.
 * The drawing view is read only at click time, so the two setters can be called in either order.
 */
package com.evernote.ui.markup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import app.daltetro.BaseDaltetroView;
import com.evernote.skitchkit.operations.SkitchOperation;
import com.evernote.skitchkit.views.SkitchActiveDrawingView;
import com.obnevio.R;

import tracking.MarkupTracker;
import tracking.TrackingEvent;

import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

/**
 * Shows undo, redo and delete buttons for a BaseDaltetroView. It observes that view so the buttons
 * follow its stacks and its active node.
 */
public class UndoRedoDeleteControl extends FrameLayout implements View.OnClickListener, Observer {

    /**
     * Every constructor fills these once through initViews, and onClick matches the clicked view
     * against them by identity.
     */
    private View undoButton;
    private View redoButton;
    private View deleteButton;
    /**
     * Only setViewState changes this field. When it is null, every button is hidden and clicks do
     * nothing.
     */
    private BaseDaltetroView markupModel;

    /**
     * This field may stay null. Undo and redo then skip finishing the drawing, and delete only
     * logs its event.
     */
    private SkitchActiveDrawingView drawingView;

    public UndoRedoDeleteControl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public UndoRedoDeleteControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public UndoRedoDeleteControl(Context context) {
        super(context);
        initViews();
    }

    /**
     * This dereferences the model, so onClick calls it only after hasMarkupTracker returns true.
     */
    private MarkupTracker getMarkupTracker() throws NullPointerException {
        return markupModel.getMarkupTracker();
    }

    private void initViews() {
        // inflate the layout and retrieve it's child views
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View layout = inflater.inflate(R.layout.undo_redo_delete_control, this, false);
        undoButton = layout.findViewById(R.id.undo_button);
        redoButton = layout.findViewById(R.id.redo_button);
        deleteButton = layout.findViewById(R.id.delete_button);
        undoButton.setOnClickListener(this);
        redoButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        addView(layout);

        // Only the language part of the default locale is compared. For en-US the text labels stay
        // and the icons are hidden; for fr-FR the text is hidden and the icons stay. The choice is
        // made once, at construction.
        if (!Locale.getDefault().getLanguage().equals(Locale.ENGLISH.getLanguage())) {
            this.findViewById(R.id.undo_button_text).setVisibility(GONE);
            this.findViewById(R.id.redo_button_text).setVisibility(GONE);
            this.findViewById(R.id.delete_button_text).setVisibility(GONE);
        } else {
            this.findViewById(R.id.undo_button_image).setVisibility(GONE);
            this.findViewById(R.id.redo_button_image).setVisibility(GONE);
            this.findViewById(R.id.delete_button_image).setVisibility(GONE);
        }
    }

    private boolean hasMarkupTracker() {
        return markupModel != null && markupModel.getMarkupTracker() != null;
    }

    private void updateButtonStates() {
        if (deleteButton == null || redoButton == null || undoButton == null) {
            return;
        }

        // Full-screen text editing hides all three buttons. Otherwise undo needs a non-empty undo
        // stack, redo needs a non-empty redo stack, and delete needs an active node.
        if (markupModel == null || markupModel.getUndoStack().isEmpty() || markupModel.isEditingTextFullScreen()) {
            undoButton.setVisibility(View.GONE);
        } else {
            undoButton.setVisibility(View.VISIBLE);
        }

        if (markupModel == null || markupModel.getRedoStack().isEmpty() || markupModel.isEditingTextFullScreen()) {
            redoButton.setVisibility(View.GONE);
        } else {
            redoButton.setVisibility(View.VISIBLE);
        }

        if (markupModel == null || markupModel.getActiveNode() == null || markupModel.isEditingTextFullScreen()) {
            deleteButton.setVisibility(View.GONE);
        } else {
            deleteButton.setVisibility(View.VISIBLE);
        }
    }

//////////////////////////////////////////////
//                Listeners                 //
//////////////////////////////////////////////

    @Override
    public void onClick(View clickedView) {
        // Without a model, no button acts and no event is logged.
        if (markupModel == null) {
            return;
        }

        if (clickedView == undoButton) {
            if (hasMarkupTracker()) {
                getMarkupTracker().trackEvent(new TrackingEvent("canvas", "canvas_button", "undo_button", 0));
            }
            // If the current wet pen is still drying, undo removes it from the view and refreshes
            // the wet-pen layer, then returns without touching the undo stack.
            final com.evernote.skitchkit.views.active.wetpen.WetPen currentWetPen = com.evernote.skitchkit.views.active.wetpen.WetPenManager.getInstance().getCurrentWetPen();
            if (currentWetPen != null && currentWetPen.isDrying()) {
                currentWetPen.removeFromView();
                if (drawingView != null) {
                    drawingView.refreshWetPenLayer();
                }
                return;
            }

            if (drawingView != null) {
                drawingView.finishActiveDrawing();
            }
            if (markupModel != null) {
                markupModel.undoLastOperation();
            }
        } else if (clickedView == redoButton) {
            if (hasMarkupTracker()) {
                getMarkupTracker().trackEvent(new TrackingEvent("canvas", "canvas_button", "redo_button", 0));
            }

            if (drawingView != null) {
                drawingView.finishActiveDrawing();
            }

            if (markupModel != null) {
                markupModel.redoLastOperation();
            }
        } else if (clickedView == deleteButton) {
            if (hasMarkupTracker()) {
                getMarkupTracker().trackEvent(new TrackingEvent("canvas", "canvas_button", "delete_button", 0));
            }

            if (markupModel != null && drawingView != null) {
                // The delete operation is built for the current active node and applied before the
                // node is cleared from the model. It goes on the undo stack only if
                // shouldAddToBackstack allows it.
                final SkitchOperation deleteActiveNodeOperation =
                        drawingView.getOperationFactory().createDeleteNodeOperation(markupModel.getActiveNode());
                deleteActiveNodeOperation.apply();
                markupModel.removeActiveNode();
                if (deleteActiveNodeOperation.shouldAddToBackstack()) {
                    markupModel.addOperationToUndoStack(deleteActiveNodeOperation);
                }

                // Unless the tool is locked, a delete switches back to the tool that was selected
                // before the current one.
                if (!markupModel.isToolLocked()) {
                    markupModel.setCurrentToolToPreviouslySelectedTool();
                }
            }
        }
    }

    public void setDrawingView(SkitchActiveDrawingView drawingView) {
        this.drawingView = drawingView;
    }

    /**
     * Sets the view state that this control observes and acts on.
     *
     * @param viewState the view state this control will control
     */
    public void setViewState(BaseDaltetroView viewState) {

        // The control detaches from the old model first, so a replaced model no longer drives
        // these buttons; passing null detaches and hides every button.
        if (markupModel != null) {
            markupModel.deleteObserver(this);
            markupModel = null;
        }

        markupModel = viewState;

        if (markupModel != null) {
            markupModel.addObserver(this);
        }

        // Refreshing here makes the buttons match the new model at once, without waiting for its
        // first notification.
        updateButtonStates();
    }

    /**
     * Listens for changes in the view state and updates the buttons for the latest changes.
     *
     * @param observable The Observable for this update
     * @param data       The extra data passed from the Observable
     */
    @Override
    public void update(Observable observable, Object data) {
        // Both arguments are ignored, and all three buttons are recomputed from the model's
        // current state.
        updateButtonStates();
    }
}
