// Stand-in for the ink control's InkPageController (com.evernote.eninkcontrol.pageview): the open ink
// editor: its pages (one a block), the tool (pen, highlighter or eraser) with its colour and thickness,
// undo and redo of each page, and writing changed pages out as PNG images when the blocks are taken.
package com.evernote.eninkcontrol.pageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.view.KeyEvent;

import com.evernote.eninkcontrol.InkControl;
import com.evernote.eninkcontrol.InkControl2;
import com.evernote.eninkcontrol.InkException;
import com.evernote.eninkcontrol.model.InkBlock;
import com.evernote.eninkcontrol.model.PUSizeF;
import com.evernote.eninkcontrol.persistence.InkSignatureInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class InkPageController extends PageViewController implements InkControl {

    public static final int MODE_PEN = 1;
    public static final int MODE_HIGHLIGHTER = 2;
    public static final int MODE_ERASER = 3;

    public final InkPageView pageView;

    private final Context context;
    private final List<InkPage> pages = new ArrayList<>();
    private final Map<InkPage, Deque<List<InkPage.Stroke>>> undo = new HashMap<>();
    private final Map<InkPage, Deque<List<InkPage.Stroke>>> redo = new HashMap<>();
    private final PUSizeF pageSize;
    private final File storageDirectory;
    private final InkControl2 listener;
    private final boolean testMode;
    private int current;
    private int mode = MODE_PEN;
    private int penColor = Color.BLACK;
    private int penThickness = 4;

    public InkPageController(Context context, List<InkBlock> blocks, int selectedIndex, PUSizeF pageSize,
                             File storageDirectory, InkControl2 listener, boolean testMode) {
        this.context = context;
        this.pageSize = pageSize;
        this.storageDirectory = storageDirectory;
        this.listener = listener;
        this.testMode = testMode;
        for (InkBlock block : blocks) {
            pages.add(new InkPage(block, block.uri == null ? null : loadImage(block.uri)));
        }
        if (pages.isEmpty()) {
            pages.add(new InkPage(null, null));
        }
        current = Math.max(0, Math.min(selectedIndex, pages.size() - 1));
        pageView = new InkPageView(context, this);
    }

    private Bitmap loadImage(Uri uri) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return in == null ? null : BitmapFactory.decodeStream(in);
        } catch (IOException | SecurityException e) {
            report("Cannot read ink image " + uri, e);
            return null;
        }
    }

    private void report(String message, Exception e) {
        if (listener != null) {
            listener.onInkControlException(new InkException(message, e));
        }
    }

    InkControl2 getListener() {
        return listener;
    }

    PUSizeF getPageSize() {
        return pageSize;
    }

    boolean isTestMode() {
        return testMode;
    }

    InkPage getCurrentPage() {
        return pages.get(current);
    }

    public int getCurrentPageIndex() {
        return current;
    }

    int getPageCount() {
        return pages.size();
    }

    void showPage(int index) {
        if (index >= 0 && index < pages.size()) {
            current = index;
            refreshView();
        }
    }

    void addPage() {
        pages.add(new InkPage(null, null));
        showPage(pages.size() - 1);
    }

    public int getMode() {
        return mode;
    }

    /** MODE_PEN, MODE_HIGHLIGHTER or MODE_ERASER. */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getPenColor() {
        return penColor;
    }

    public int getPenThickness() {
        return penThickness;
    }

    Paint newStrokePaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        if (mode == MODE_HIGHLIGHTER) {
            paint.setColor(Color.argb(96, Color.red(penColor), Color.green(penColor), Color.blue(penColor)));
            paint.setStrokeWidth(penThickness * 4);
        } else {
            paint.setColor(penColor);
            paint.setStrokeWidth(penThickness);
        }
        return paint;
    }

    public InkPageTransaction getCurrentTransaction() {
        return new InkPageTransaction(this, getCurrentPage());
    }

    void pushUndo(InkPage page) {
        stack(undo, page).push(new ArrayList<>(page.strokes));
        stack(redo, page).clear();
    }

    private static Deque<List<InkPage.Stroke>> stack(Map<InkPage, Deque<List<InkPage.Stroke>>> stacks, InkPage page) {
        Deque<List<InkPage.Stroke>> stack = stacks.get(page);
        if (stack == null) {
            stack = new ArrayDeque<>();
            stacks.put(page, stack);
        }
        return stack;
    }

    public boolean canUndo() {
        return !stack(undo, getCurrentPage()).isEmpty();
    }

    public boolean canRedo() {
        return !stack(redo, getCurrentPage()).isEmpty();
    }

    public void undo() {
        swap(undo, redo);
    }

    public void redo() {
        swap(redo, undo);
    }

    private void swap(Map<InkPage, Deque<List<InkPage.Stroke>>> from, Map<InkPage, Deque<List<InkPage.Stroke>>> to) {
        InkPage page = getCurrentPage();
        Deque<List<InkPage.Stroke>> source = stack(from, page);
        if (source.isEmpty()) {
            return;
        }
        stack(to, page).push(new ArrayList<>(page.strokes));
        page.strokes.clear();
        page.strokes.addAll(source.pop());
        page.dirty = true;
        refreshView();
    }

    /** Redraws the page and tells the listener. */
    public void refreshView() {
        pageView.invalidate();
        if (listener != null) {
            listener.onInkControlRefresh();
        }
    }

    void drawPage(Canvas canvas, InkPage page) {
        if (page.background != null) {
            canvas.drawBitmap(page.background, 0, 0, null);
        }
        for (InkPage.Stroke stroke : page.strokes) {
            canvas.drawPath(stroke.path, stroke.paint);
        }
    }

    /** Back closes the editor, keeping the drawing. */
    @Override
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && listener != null) {
            listener.requestToCloseControl(this, 0, null, InkControl2.CloseReason.ReasonSave);
            return true;
        }
        return false;
    }

    @Override
    public List<InkBlock> getInkBlocks(boolean save) {
        List<InkBlock> blocks = new ArrayList<>();
        for (int i = 0; i < pages.size(); i++) {
            InkPage page = pages.get(i);
            if (save && (page.dirty || page.block == null || page.block.uri == null)) {
                InkBlock saved = savePage(page);
                if (saved != null) {
                    pages.set(i, new InkPage(saved, page.background));
                    pages.get(i).strokes.addAll(page.strokes);
                    blocks.add(saved);
                    continue;
                }
            }
            if (page.block != null) {
                blocks.add(page.block);
            }
        }
        return blocks;
    }

    private InkBlock savePage(InkPage page) {
        int width = Math.max(1, (int) pageSize.getWidth());
        int height = Math.max(1, (int) pageSize.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawPage(new Canvas(bitmap), page);
        String guid = UUID.randomUUID().toString();
        File file = new File(storageDirectory, "ink_" + guid + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            report("Cannot write ink page " + file, e);
            return null;
        } finally {
            bitmap.recycle();
        }
        try {
            new InkSignatureInfo(guid, false, false).save(file.getAbsolutePath());
            byte[] hash = md5(file);
            String reference = page.block != null ? page.block.reference : null;
            return new InkBlock(reference, Uri.fromFile(file), "image/png", hash, file.getName());
        } catch (IOException e) {
            report("Cannot finish ink page " + file, e);
            return null;
        }
    }

    private static byte[] md5(File file) throws IOException {
        try (InputStream in = new java.io.FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                digest.update(buffer, 0, n);
            }
            return digest.digest();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
