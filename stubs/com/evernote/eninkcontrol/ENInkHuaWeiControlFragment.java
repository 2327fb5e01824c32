// Stand-in for the ink control's ENInkHuaWeiControlFragment (com.evernote.eninkcontrol): the ink editor
// for notes drawn with the Huawei pen; without Huawei's pen service it edits with the plain ink page,
// inside the Huawei control's frames (ENInkHuaWeiControl, HuaWeiParentView).
package com.evernote.eninkcontrol;

import android.view.View;

import com.evernote.eninkcontrol.pageview.HuaWeiParentView;

public class ENInkHuaWeiControlFragment extends ENInkControlFragment {

    @Override
    protected View wrapPage(View pageView) {
        ENInkHuaWeiControl control = new ENInkHuaWeiControl(requireContext());
        HuaWeiParentView parent = new HuaWeiParentView(requireContext());
        parent.addView(pageView);
        control.addView(parent);
        return control;
    }
}
