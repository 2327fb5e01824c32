// Stand-in for the ink control's ENInkControlFragment (com.evernote.eninkcontrol): the fragment that opens
// the ink editor on a note's ink blocks (one page each), tells its listener when the editor is ready or
// closing, and gives back the blocks through its InkControl.
package com.evernote.eninkcontrol;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.evernote.eninkcontrol.model.InkBlock;
import com.evernote.eninkcontrol.model.PUSizeF;
import com.evernote.eninkcontrol.pageview.InkPageController;
import com.evernote.eninkcontrol.pageview.PageViewController;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class ENInkControlFragment extends Fragment {

    private static final String KEY_SELECTED = "ink_selected_index";

    private final List<InkBlock> inkBlocks = new ArrayList<>();
    private int selectedIndex;
    private boolean testMode;
    private PUSizeF pageSize = new PUSizeF(0, 0);
    private File storageDirectory;
    private InkControl2 listener;
    private InkPageController controller;

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public void setInkBlocks(List<InkBlock> blocks) {
        inkBlocks.clear();
        inkBlocks.addAll(blocks);
    }

    /** In test mode the page shows its number and stroke count. */
    public void setTestMode(boolean testMode) {
        this.testMode = testMode;
    }

    public void setPageSize(PUSizeF pageSize) {
        this.pageSize = pageSize;
    }

    /** Where saved pages are written; it must exist or be creatable. */
    public void setStorageDirectory(File directory) throws FileNotFoundException {
        if (directory == null || (!directory.isDirectory() && !directory.mkdirs())) {
            throw new FileNotFoundException("ink storage directory " + directory);
        }
        storageDirectory = directory;
    }

    /** State kept by the host from an earlier editor: the page that was shown. */
    public void setSavedState(Bundle state) {
        if (state != null) {
            selectedIndex = state.getInt(KEY_SELECTED, selectedIndex);
        }
    }

    public void setInkControlListener(InkControl2 listener) {
        this.listener = listener;
    }

    public InkControl getInkControl() {
        return controller;
    }

    public PageViewController getPageController() {
        return controller;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            selectedIndex = savedInstanceState.getInt(KEY_SELECTED, selectedIndex);
        }
        controller = new InkPageController(requireContext(), inkBlocks, selectedIndex, pageSize,
                storageDirectory != null ? storageDirectory : requireContext().getFilesDir(), listener, testMode);
        return wrapPage(controller.pageView);
    }

    /** The view tree around the page view. */
    protected View wrapPage(View pageView) {
        FrameLayout frame = new FrameLayout(requireContext());
        frame.addView(pageView);
        return frame;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (listener != null) {
            listener.onInkControlInstantiated(controller);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_SELECTED, controller != null ? controller.getCurrentPageIndex() : selectedIndex);
    }

    @Override
    public void onDestroyView() {
        if (listener != null) {
            listener.onInkClosing();
        }
        super.onDestroyView();
    }
}
