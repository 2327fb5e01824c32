/*
 * Hosts a rich-text editor inside a WebView and adapts Android input, scrolling, zoom, drag and
 * selection menus to it. Each constructor registers the view through injectDependencies, after
 * which a bridge, undo controller, fake scrollbar and listeners are handed in through setters. Key
 * events pass first to the key listener, then through Ctrl shortcuts that go to the bridge or undo
 * controller, and only then to the WebView; any non-back key sets keyPressed, which
 * shouldUseSoftKeyboard reads. Scale values reported through setCurrentScale drive the zoom
 * helpers, and scroll metrics computed by the framework are mirrored into the fake scrollbar.
 */
package com.evernote.note.composer.richtext.ce;

import android.content.ClipDescription;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.util.StringBuilderPrinter;
import android.view.ActionMode;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.evernote.android.ce.input.CommandInputConnection;
import com.evernote.android.ce.webview.WebViewVersionProvider;
import com.evernote.client.tracker.Tracker;
import com.evernote.help.ExpiringValue;
import com.evernote.ui.bubblefield.StretchScrollView;
import com.evernote.ui.util.EnWebView;
import com.evernote.util.AccountUtils;
import com.evernote.util.CrashReporter;
import com.evernote.util.TabletUtils;
import com.evernote.util.DiagnosticReport;
import com.evernote.util.KeyboardUtils;

import app.component.ComponentResolver;
import app.keyboard.KeyboardProvider;
import logging2.Logger2;

import java.util.Locale;

public class CeWebView extends EnWebView {

    protected static final Logger2 LOG = Logger2.forClass(CeWebView.class);

    /**
     * Handed to every CommandInputConnection created in onCreateInputConnection; package-visible,
     * so it can be set from within the same package.
     */
    KeyboardProvider editorConfig;

    /**
     * Must be non-null by the time the view is attached with a Chromium user agent, since
     * onAttachedToWindow subscribes to its getVersion result.
     */
    WebViewVersionProvider webViewExecutor;

    private CeJavascriptBridge bridge;

    private UndoRedoController undoManager;

    private ScaleChangedListener scaleChangedListener;

    private FakeScrollbar fakeScrollbar;

    private View.OnKeyListener keyListener;

    private StretchScrollView.OnScrollChangedListener scrollChangedListener;

    /**
     * Last values reported by the framework, cached by the computeVerticalScroll overrides below.
     */
    private int verticalScrollOffset;
    private int verticalScrollExtent;
    private int verticalScrollRange;

    /**
     * Zero means unknown: initialScale is latched by the first setCurrentScale call with a nonzero
     * start, and zoomTo does nothing while either value is zero.
     */
    float currentScale = 0.f;
    float initialScale = 0.f;

    /**
     * Set once an input connection has been wrapped and never cleared here; onDetachedFromWindow
     * records keyboard details only when it is true.
     */
    private boolean inputRequested = false;
    /**
     * Set by any non-back key event and never cleared here; it makes the first half of
     * shouldUseSoftKeyboard true even without a hardware keyboard.
     */
    private boolean keyPressed = false;

    /**
     * True for a while after markTitleFocused; onExpired flips it back to false, and
     * onScrollChanged swallows scroll events while it is true.
     */
    private ExpiringValue<Boolean> titleFocusTimer = new ExpiringValue<Boolean>(1000, null) {
        @Override
        protected synchronized void onExpired() {
            setValue(false);
        }
    };

    /**
     * The flag must be true and the callback non-null for copy and cut items to be rerouted; each
     * click checks both again.
     */
    private boolean copyPasteEnabled = false;
    private CopyPasteCallback copyPasteCallback = null;

    // region Lifecycle methods

    public CeWebView(Context context) {
        super(context);
        injectDependencies(context);
    }

    public CeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        injectDependencies(context);
    }

    public CeWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        injectDependencies(context);
    }

    /**
     * Called from every constructor right after super, so the view is attached to the resolved
     * CeWebViewListener before any setter can run.
     */
    protected void injectDependencies(@NonNull Context context) {
        ComponentResolver.INSTANCE.getFromContext(context, CeWebViewListener.class).attachWebView(this);
    }

    // endregion

    // region Setup methods

    public void setBridge(CeJavascriptBridge bridge, boolean allow_undo_redo) {
        this.bridge = bridge;
    }

    public void setUndoManager(UndoRedoController undoManager) {
        this.undoManager = undoManager;
    }

    /**
     * Only a call made while initialScale is zero sets it; later calls just update currentScale.
     * The listener gets the ratio to the initial scale, e.g. start 1.5 then scale 3.0 reports 2.0.
     */
    public void setCurrentScale(float start, float scale) {
        if (initialScale == 0.f) {
            initialScale = start;
        }
        currentScale = scale;
        if (scaleChangedListener != null) {
            scaleChangedListener.onScaleChanged(scale / initialScale);
        }
    }

    public void setFakeScrollbar(FakeScrollbar fakeScrollbar) {
        this.fakeScrollbar = fakeScrollbar;
    }

    /**
     * Replaces the framework listener without calling super: the listener is kept here and
     * consulted first in dispatchKeyEvent.
     */
    @Override
    public void setOnKeyListener(View.OnKeyListener l) {
        keyListener = l;
    }

    public void setOnScaleChangedListener(ScaleChangedListener scaleChangedListener) {
        this.scaleChangedListener = scaleChangedListener;
    }

    public void setOnScrollChangedListener(StretchScrollView.OnScrollChangedListener listener) {
        scrollChangedListener = listener;
    }

    // endregion

    // region Lifecycle overrides

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Keyboard diagnostics are recorded only if an input connection was ever created for this
        // view.
        if (inputRequested) {
            // When shouldUseSoftKeyboard is true the OS release, manufacturer and model are
            // tracked under hardware_keyboard; otherwise the default input method is tracked and
            // added to the diagnostic report.
            if (shouldUseSoftKeyboard()) {
                String hardwareKeyboard = String.format(Locale.US, "%s, %s %s",
                        Build.VERSION.RELEASE, Build.MANUFACTURER, Build.MODEL);
                Tracker.trackEvent("internal_android_ce", "hardware_keyboard", hardwareKeyboard, 0L);
                LOG.info("Hardware keyboard is used: " + hardwareKeyboard, null);
            } else {
                // Reading the input method is wrapped so any failure is only logged and reported,
                // never propagated out of detach.
                try {
                    String inputMethod = KeyboardUtils.getDefaultInputMethod(getContext());
                    DiagnosticReport.addMetadata("Input method", inputMethod);
                    Tracker.trackEvent("internal_android_ce", "keyboard", inputMethod, 0L);
                    LOG.info("Input method: " + inputMethod, null);
                } catch (Throwable t) {
                    LOG.error("Couldn't read IME", t);
                    CrashReporter.reportException(t);
                }
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The default user agent picks the path: without Chrome/ only a warning and a toast are
        // shown; otherwise a suffix is appended, e.g. the agent plus ";Android Pad" on tablets,
        // and the WebView version is logged asynchronously.
        String defaultUA = getSettings().getUserAgentString();
        LOG.info(defaultUA, null);
        if (defaultUA.indexOf("Chrome/") == -1) {
            LOG.warn("Not using a Chromium WebView, bugs ahoy!", null);
            Toast.makeText(getContext(), "This device probably has incomplete support for the TalroLin", Toast.LENGTH_SHORT).show();
        } else {
            getSettings().setUserAgentString(defaultUA + ";" + (TabletUtils.isTablet() ? "Android Pad" : "Android"));

            webViewExecutor.getVersion()
                    .subscribe(new WebViewVersionLogger(this, defaultUA));
        }
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Dumps the editor attributes into the debug log before the WebView fills in its own
        // connection.
        StringBuilder attrsDump = new StringBuilder();
        outAttrs.dump(new StringBuilderPrinter(attrsDump), "");
        LOG.debug("onCreateInputConnection " + attrsDump.toString(), null);
        InputConnection inputConnection = super.onCreateInputConnection(outAttrs);
        // With no connection from the WebView nothing is wrapped and inputRequested keeps its
        // value.
        if (inputConnection == null) {
            LOG.debug("Got a null inputConnection - skipping creation of wrapper", null);
            return null;
        }
        // The wrapper routes IME calls through CommandInputConnection together with editorConfig.
        CommandInputConnection wrapper = new CommandInputConnection(inputConnection, this, editorConfig);
        inputRequested = true;
        return wrapper;
    }

    @Override
    public void onFinishTemporaryDetach() {
        LOG.debug("onFinishTemporaryDetach", null);
        super.onFinishTemporaryDetach();
    }

    @Override
    public void onPause() {
        LOG.debug("onPause", null);
        super.onPause();
    }

    @Override
    public void onResume() {
        LOG.debug("onResume", null);
        super.onResume();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // While the title-focus flag is true, scroll changes reach neither super nor the scroll
        // listener, and each one calls resetTimer(500) on the flag.
        if (Boolean.TRUE.equals(titleFocusTimer.getValue())) {
            titleFocusTimer.resetTimer(500);
            LOG.debug("onScrollChanged(): ignoring scroll changed because title was recently focused", null);
        } else {
            super.onScrollChanged(l, t, oldl, oldt);
            if (scrollChangedListener != null) {
                scrollChangedListener.onScrollChanged(l, t, oldl, oldt);
            }
        }
    }

    @Override
    public void onStartTemporaryDetach() {
        LOG.debug("onStartTemporaryDetach", null);
        super.onStartTemporaryDetach();
    }

    // endregion

    // region WebView Overrides

    @Override
    public boolean onCheckIsTextEditor() {
        // Always reporting a text editor lets the system treat the web content as editable text
        // for keyboard and input connection purposes.
        return true;
    }

    @Override
    protected int computeVerticalScrollOffset() {
        // Each scroll metric override caches the framework value and forwards it to the fake
        // scrollbar when one is set, so offset, extent and range follow every recomputation.
        verticalScrollOffset = super.computeVerticalScrollOffset();
        if (fakeScrollbar != null) {
            fakeScrollbar.setOffset(verticalScrollOffset);
        }
        return verticalScrollOffset;
    }

    @Override
    protected int computeVerticalScrollExtent() {
        verticalScrollExtent = super.computeVerticalScrollExtent();
        if (fakeScrollbar != null) {
            fakeScrollbar.setExtent(verticalScrollExtent);
        }
        return verticalScrollExtent;
    }

    @Override
    public int computeVerticalScrollRange() {
        verticalScrollRange = super.computeVerticalScrollRange();
        if (fakeScrollbar != null) {
            fakeScrollbar.setRange(verticalScrollRange);
        }
        return verticalScrollRange;
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback) {
        // Both startActionMode overloads pass the new mode to hookCopyPasteMenu, so selection
        // menus started either way get copy/cut rerouting.
        ActionMode mode = super.startActionMode(callback);
        hookCopyPasteMenu(mode);
        return mode;
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback, int type) {
        ActionMode mode = super.startActionMode(callback, type);
        hookCopyPasteMenu(mode);
        return mode;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A set key listener sees every event first and consumes it by returning true.
        if (keyListener != null && event != null && keyListener.onKey(this, event.getKeyCode(), event)) {
            return true;
        }

        // Any key except back, on down or up, counts as keyboard activity for
        // shouldUseSoftKeyboard.
        if (event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
            keyPressed = true;
        }
        if (event.isCtrlPressed() && event.getAction() == KeyEvent.ACTION_UP) {
            if (event.isShiftPressed()) {
                CeJavascriptCommand.CommandBuilder command = null;
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_O:
                        command = new CeJavascriptCommand.CommandBuilder(CeJavascriptCommand.CeCommand.INSERT_ORDERED_LIST);
                        break;
                    case KeyEvent.KEYCODE_U:
                        command = new CeJavascriptCommand.CommandBuilder(CeJavascriptCommand.CeCommand.INSERT_UNORDERED_LIST);
                        break;
                    case KeyEvent.KEYCODE_T:
                        command = new CeJavascriptCommand.CommandBuilder(CeJavascriptCommand.CeCommand.INSERT_TODO);
                        break;
                    case KeyEvent.KEYCODE_Z:
                        undoManager.redo();
                        return true;
                }
                // An unmatched key leaves command null and, like a missing bridge, lets the event
                // reach super.
                if (bridge != null && command != null) {
                    bridge.execCommand(command, true, null);
                    return true;
                }
            } else {
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_Z:
                        undoManager.undo();
                        return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onDragEvent(DragEvent event) {
        // Drags with no description or no MIME types get default handling; a label of
        // collect_label in any case is refused; plain text goes to super; anything else is refused
        // by returning false.
        ClipDescription description = event.getClipDescription();
        if (description == null) {
            return super.onDragEvent(event);
        } else if (description.getMimeTypeCount() <= 0) {
            return super.onDragEvent(event);
        }

        // String.valueOf turns a null label into the text null, so the comparison below never
        // receives null.
        String label = String.valueOf(description.getLabel());
        if ("collect_label".equalsIgnoreCase(label)) {
            return false;
        }

        if (description.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
            return super.onDragEvent(event);
        }

        return false;
    }

    // endregion

    // region Helper functions

    /**
     * Intercept Copy/Cut menus on native text selections from the webView notebody.
     *  @param mode actionMode
     *
     */

    private void hookCopyPasteMenu(ActionMode mode) {
        // Hooking needs the flag, the callback, a mode and a menu; without any of them the menu
        // keeps its default actions.
        if (!copyPasteEnabled || copyPasteCallback == null) {
            return;
        }
        if (mode == null) {
            return;
        }
        Menu menu = mode.getMenu();
        if (menu == null) {
            return;
        }
        // A null result means some item had no title, and then neither copy nor cut is hooked.
        final MenuItem[] itemArray = hookMenuItems(menu);
        if (itemArray == null) {
            return;
        }

        MenuItem copy = itemArray[0];
        if (copy != null) {
            copy.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // The flag and callback are read again at click time; returning false leaves
                    // the click to the menu's default handling.
                    if (!copyPasteEnabled || copyPasteCallback == null) {
                        return false;
                    }
                    copyPasteCallback.onCopy();
                    // Finishing the mode closes the selection menu once the callback has handled
                    // the copy.
                    mode.finish();
                    return true;
                }
            });
        }

        MenuItem cut = itemArray[1];
        if (cut != null) {
            cut.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (!copyPasteEnabled || copyPasteCallback == null) {
                        return false;
                    }

                    copyPasteCallback.onCut();
                    mode.finish();
                    return true;
                }
            });
        }
    }

    private MenuItem[] hookMenuItems(Menu menu) {
        // Slot 0 holds the copy item and slot 1 the cut item, each matched case-insensitively
        // against an English title or a second literal; slots with no match stay null.
        MenuItem[] itemArray = new MenuItem[2];
        for (int j = 0; j < menu.size(); j++) {
            MenuItem item = menu.getItem(j);
            if (item != null) {
                CharSequence title = item.getTitle();
                // A single untitled item aborts the whole search and returns null.
                if (title == null) {
                    return null;
                }
                if (title.toString() == null) {
                    return null;
                }
                if ("复制".equalsIgnoreCase(title.toString()) || "copy".equalsIgnoreCase(title.toString())) {
                    itemArray[0] = item;
                } else {
                    if ("剪切".equalsIgnoreCase(title.toString()) || "cut".equalsIgnoreCase(title.toString())) {
                        itemArray[1] = item;
                    }
                    // The scan stops early once both slots are filled, a check made only after a
                    // non-copy item.
                    if (itemArray[0] != null && itemArray[1] != null) {
                        break;
                    }
                }
            }
        }
        return itemArray;
    }

    private void zoomTo(float newScale, Runnable runnable) {
        if (initialScale != 0 && currentScale != 0) {
            // The zoom is relative: zoomBy gets newScale / currentScale, floored at 0.011, e.g.
            // current 2.0 and target 1.0 give 0.5. The runnable runs whenever both scales are
            // known, even if zoomBy threw.
            float zoomBy = newScale / currentScale;
            try {
                zoomBy(Math.max(0.011f, zoomBy));
            } catch (Exception e) {
                LOG.error("Out of bounds zooming?", e);
            }

            if (runnable != null) {
                runnable.run();
            }
        }
    }

    public void zoomOut(Runnable runnable) {
        // Passes 0.011 as the target scale, so the factor is 0.011 / currentScale, still floored
        // at 0.011; at current 1.0 that is 0.011.
        zoomTo(0.011f, runnable);
    }

    public int getContentWidth() {
        return computeHorizontalScrollRange();
    }

    @Override
    public int getContentHeight() {
        // Going through computeVerticalScrollRange also refreshes the cached range and the fake
        // scrollbar.
        return computeVerticalScrollRange();
    }

    public float getZoomLevel() {
        // Ratio of current to initial scale, or 1 before any initial scale is known; e.g. 3.0 /
        // 1.5 gives 2.0.
        return initialScale == 0 ? 1 : currentScale / initialScale;
    }

    public boolean shouldUseSoftKeyboard() {
        // True if a hardware keyboard is attached or a key other than back was pressed,
        // and the feature flag or the device check allows it
        return ((getContext().getResources().getConfiguration().keyboard !=
                Configuration.KEYBOARD_NOKEYS) || keyPressed) &&
                (AccountUtils.features().isTrialActive() || !CrashReporter.isEmulator());
    }

    public boolean isAtInitialScale() {
        // Compares the relative difference with 0.001, e.g. initial 2.0 and current 2.001 give
        // 0.0005 and count as initial; always false while initialScale is zero.
        return initialScale != 0 && Math.abs((initialScale - currentScale) / initialScale) < .001f;
    }

    public void markTitleFocused() {
        // Opens the window in which onScrollChanged ignores scrolls; the ExpiringValue flips back
        // to false on expiry.
        titleFocusTimer.setValue(true);
    }

    public void clearCursorAndFocus() {
        LOG.debug("***** Removing cursor and focus from CE directly without bridge, " +
                "this will hide the keyboard " + CrashReporter.getStackTraceText(5), null);
        // Runs script straight in the page to blur the en-note element and drop the selection,
        // bypassing the bridge; the debug log carries five stack frames to show the caller.
        loadUrl("javascript:document.getElementById('en-note').blur();window.getSelection().removeAllRanges();");
    }

    public void resetZoom(Runnable runnable) {
        // Zooms back to the latched initial scale; does nothing until both scales are known.
        zoomTo(initialScale, runnable);
    }

    @Override
    public void clearFocus() {
        LOG.log(5, "***** Clearing focus from CE");
        super.clearFocus();
    }

    // endregion

    // region Copy/Paste handling

    public void setCopyPasteEventCallback(boolean isCopyPasteEnabled, CopyPasteCallback copyPasteCallback) {
        // Read by hookCopyPasteMenu when a selection menu starts and again on each copy or cut
        // click, so later changes apply to menus already shown.
        this.copyPasteEnabled = isCopyPasteEnabled;
        this.copyPasteCallback = copyPasteCallback;
    }

    public interface CopyPasteCallback {
        void onCopy();
        void onCut();
    }

    // endregion

    // region Listener interfaces

    public interface ScaleChangedListener {
        /**
         * zoomLevel is the current scale divided by the initial scale, as computed in
         * setCurrentScale.
         */
        void onScaleChanged(float zoomLevel);
    }

    // endregion

}
