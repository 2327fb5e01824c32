/*
 * Runs JavaScript in an EnWebView one command at a time under a small state machine. init() runs
 * the setup script and leaves the executor DRAINING, so submit() queues commands until the page
 * calls onReady(). Each onReady() runs the next queued command, or sets READY when none is left,
 * after which submits run at once. Scripts always run on the main thread, wrapped with the footer
 * script, through evaluateJavascript or, once that has thrown, through loadUrl. SHUTDOWN_COMMAND
 * releases the WebView and stops the executor, and any later submit is rejected.
 */
package com.evernote.note.composer.richtext.ce;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;


import com.evernote.ui.helper.DisplayUtils;
import com.evernote.ui.util.EnWebView;
import com.evernote.util.AccountUtils;
import com.evernote.util.StringUtils;
import logging2.Logger2;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Queue;

public class JsExecutor implements Handler.Callback {

    protected static final Logger2 LOG = Logger2.forClass(JsExecutor.class);
    /**
     * Sentinel matched by identity in runCommand, which handles it before script() could ever be
     * called.
     */
    public static final CeElement SHUTDOWN_COMMAND = new CeElement(Integer.MIN_VALUE) {
        @Override
        String script() {
            throw new IllegalStateException("this should not get called");
        }
    };

    /**
     * Set once evaluateJavascript() has thrown; later scripts are run through loadUrl().
     */
    protected static boolean forceLoadUrl = false;

    private static final int STATE_PRISTINE = 1;
    private static final int STATE_READY = 2;
    private static final int STATE_DRAINING = 3;
    private static final int STATE_STOPPED = 4;

    private int state = STATE_PRISTINE;

    private final String footerScript;
    private final Queue<CeElement> commandQueue = new LinkedList<>();
    private final EnWebView webView;
    /**
     * Main-looper handler that brings scripts submitted on other threads back to handleMessage.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(),this);

    public JsExecutor(EnWebView ceWebView, String footerScript) {
        this.webView = ceWebView;
        this.footerScript = footerScript;
    }

    private void runCommand(CeElement command) {
        if (command == SHUTDOWN_COMMAND) {
            state = STATE_STOPPED;
            try {
                webView.release();
            } catch (Throwable e) {
                LOG.error("Failed to shutdown webview", e);
            }
        } else {
            executeScript(command.script());
        }
    }

    @SuppressLint("NewApi")
    private void executeScript(String script) {
        // if another command is fed from within this execution it will be added to
        // the queue
        state = STATE_DRAINING;
        if (!DisplayUtils.isMainThread()) {
            LOG.debug("Posting script for execution on the main thread", null);
            handler.sendMessage(handler.obtainMessage(0,script));
        } else {
            LOG.debug("executing js: " + describeScript(script), null);
            // E.g. script "a()" with footer "f()" becomes
            // "try{a()}catch(ex){console.error(ex);};f();", so the footer runs even when the
            // script throws.
            String cmd = String.format(Locale.US,"try{%s}catch(ex){console.error(ex);};%s;", script, footerScript);
            // drop paragraph separators and zero-width characters, turn line separators into "\n" escapes
            cmd = cmd.replaceAll("[\u2029\u200B\u200C\u200D\uFEFF]","");
            cmd = cmd.replaceAll("[\u2028]","\\\\n");
            if (forceLoadUrl) {
                LOG.debug("sForceUseLoadUrl: " + describeScript(script), null);
                // Escapes % so the javascript: URL does not decode parts of the script as percent
                // escapes.
                cmd = cmd.replace("%","%25");
                webView.loadUrl("javascript:" + cmd);
            } else {
                try {
                    LOG.debug("evaluateJavascript: " + describeScript(script), null);
                    webView.evaluateJavascript(cmd, null);
                } catch (IllegalStateException e) {
                    LOG.error("evaluateJavascript failed, falling back to loadUrl", e);
                    // The flag is static, so every executor uses loadUrl from now on; the retry
                    // happens only once because the flag is already set.
                    forceLoadUrl = true;
                    executeScript(script);
                }
            }
        }
    }

    // keeps sensitive or bulky scripts out of the log
    private String describeScript(String script) {
        String desc;
        // Scripts holding plain text are masked completely; the others are logged by a short label
        // when they match a keyword, or in full otherwise.
        if (script.contains("plainText")) {
            return "********";
        } else if (StringUtils.indexOf(script, ".setup") != -1) {
            desc = "EN.setup";
        } else if (StringUtils.indexOf(script, "auth") != -1) {
            desc = "auth";
        } else if (StringUtils.indexOf(script, "rte" + "." + "content") != -1) {
            desc = "rte" + "." + "content";
        } else if (!AccountUtils.features().isInternalBuild() && StringUtils.indexOf(script, "find") != -1) {
            desc = "find";
        } else if (StringUtils.indexOf(script, "paste") != -1) {
            desc = "paste";
        } else {
            desc = script;
        }
        return desc;
    }

    /**
     * The table is indexed with state minus one: READY (2) reads entry 1 = 1, STOPPED (4) reads
     * entry 3 = 2, and PRISTINE and DRAINING read 0 and go to the queue.
     */
    public synchronized void submit(CeElement command) {
        // ready: run right away; stopped: reject; otherwise queue until onReady()
        switch (JsExecutorStateMap.stateMap[(state - 1)]) {
            case 1:
                LOG.debug("executing directly", null);
                runCommand(command);
                break;
            case 2:
                LOG.error("Command submitted after shutdown: "+command, null);
                return;
            default:
                commandQueue.add(command);
                break;
        }
    }

    public void init(String initScript, boolean force) {
        synchronized(this) {
            // Only a PRISTINE executor runs the script unless force is set; executeScript then
            // leaves it DRAINING.
            boolean bad = state != STATE_PRISTINE;
            if (bad && !force) {
                LOG.warn("this executor was already initialized", null);
            } else {
                LOG.debug("executing init script", null);
                executeScript(initScript);
            }
        }
    }

    public synchronized boolean isShutDown() {
        return state == STATE_STOPPED;
    }

    /**
     * Runs at most one queued command per call, and a script command sets DRAINING again, so three
     * queued scripts take three onReady() calls; a fourth call finds the queue empty and sets
     * READY.
     */
    public synchronized void onReady() {
        LOG.debug("loadCe onReady state :" + new String[]{"PRISTINE", "READY", "DRAINING", "STOPPED"}[state - 1], null);
        if (state == STATE_STOPPED) {
            LOG.error("Webview is shut down, we should not be here", null);
            return;
        }
        if (commandQueue.isEmpty()) {
            state = STATE_READY;
        } else {
            LOG.debug("executing from queue", null);
            runCommand(commandQueue.remove());
        }
    }

    /**
     * Once the page has loaded (READY or DRAINING), runs every queued command now, in order, instead
     * of one per onReady(); before that (PRISTINE) they keep waiting. A queued shutdown ends the run.
     */
    public synchronized void flush() {
        while ((state == STATE_READY || state == STATE_DRAINING) && !commandQueue.isEmpty()) {
            runCommand(commandQueue.remove());
        }
    }

    /**
     * Removes and returns the first queued command with this id, or null when none is still
     * waiting; commands that have already run cannot be taken back.
     */
    public synchronized CeElement takeById(int id) {
        Iterator<CeElement> iter = commandQueue.iterator();
        CeElement c;
        while (iter.hasNext()) {
            c = iter.next();
            if (c.getId() == id) {
                iter.remove();
                return c;
            }
        }
        return null;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Runs on the main thread, so executeScript takes its direct branch.
        executeScript((String) msg.obj);
        return true;
    }

    /**
     * Returns to PRISTINE so init() can run again without force, and drops every queued command, a
     * queued shutdown included.
     */
    public synchronized void reset() {
        state = STATE_PRISTINE;
        commandQueue.clear();
    }
}
