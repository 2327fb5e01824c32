/*
 * Turns an inflated chat-module layout into its ViewDataBinding implementation for the fourteen
 * layouts listed here. getDataBinder first converts an R.layout id into a small local number
 * through INTERNAL_LAYOUT_ID_LOOKUP. It then checks that the view's tag is exactly that layout's
 * expected tag string before it constructs the matching *BindingImpl. getLayoutId goes the other
 * way, from tag string to R.layout id, through LayoutTagHolder. convertBrIdToString names binding
 * variable ids through BrIdHolder, and collectDependencies returns the base adapters mapper as
 * this mapper's only dependency.
 */
package com.obnevio.ai.chat;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.obnevio.R;
import com.obnevio.ai.chat.databinding.TalkaiActivityChatBindingImpl;
import com.obnevio.ai.chat.databinding.TalkaiCommonDialogAddResBindingImpl;
import com.obnevio.ai.chat.databinding.TalkaiDialogSelectTargetBindingImpl;
import com.obnevio.ai.chat.databinding.TalkaiFragmentAddNoteBindingImpl;
import com.obnevio.ai.chat.databinding.TalkaiFragmentNotePluginBindingImpl;
import com.obnevio.ai.chat.databinding.TalkaiItemAddMaterialBindingImpl;
import com.obnevio.ai.chat.databinding.TalkaiItemAddNoteBindingImpl;
import com.obnevio.ai.chat.databinding.TalkaiItemAddNotebookBindingImpl;
import com.obnevio.ai.chat.databinding.TalkaiItemBottomMenuBindingImpl;
import com.obnevio.ai.chat.databinding.TalkaiItemMoreMenuBindingImpl;
import com.obnevio.ai.chat.databinding.TalkaiItemNotePluginBindingImpl;
import com.obnevio.ai.chat.databinding.TalkaiItemShowNoteBindingImpl;
import com.obnevio.ai.chat.databinding.TalkaiNoteListDialogBindingImpl;
import com.obnevio.ai.chat.databinding.TalkaiSyncLoadingBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local layout numbers cover 1 to 14 with no gaps. 0 is kept free because SparseIntArray.get
   * returns 0 for a missing key, and getDataBinder reads 0 as "not one of these layouts".
   */
  private static final int LAYOUT_TALKAICOMMONDIALOGADDRES = 2;
  private static final int LAYOUT_TALKAIDIALOGSELECTTARGET = 3;
  private static final int LAYOUT_TALKAIFRAGMENTADDNOTE = 4;
  private static final int LAYOUT_TALKAIFRAGMENTNOTEPLUGIN = 5;
  private static final int LAYOUT_TALKAIITEMADDMATERIAL = 6;
  private static final int LAYOUT_TALKAIITEMADDNOTE = 7;
  private static final int LAYOUT_TALKAIITEMADDNOTEBOOK = 8;
  private static final int LAYOUT_TALKAIITEMBOTTOMMENU = 9;
  private static final int LAYOUT_TALKAIITEMMOREMENU = 10;
  private static final int LAYOUT_TALKAIITEMNOTEPLUGIN = 11;
  private static final int LAYOUT_TALKAIITEMSHOWNOTE = 12;

  /**
   * This constant is listed apart from the others, but it is still part of the same 1 to 14
   * numbering used by the switch in getDataBinder.
   */
  private static final int LAYOUT_TALKAIACTIVITYCHAT = 1;

  private static final int LAYOUT_TALKAINOTELISTDIALOG = 13;

  private static final int LAYOUT_TALKAISYNCLOADING = 14;

  /**
   * Keys are R.layout ids and values are the local numbers above. The capacity of 14 matches the
   * fourteen puts in the static block below.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(14);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.talkai_activity_chat, LAYOUT_TALKAIACTIVITYCHAT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.talkai_common_dialog_add_res, LAYOUT_TALKAICOMMONDIALOGADDRES);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.talkai_dialog_select_target, LAYOUT_TALKAIDIALOGSELECTTARGET);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.talkai_fragment_add_note, LAYOUT_TALKAIFRAGMENTADDNOTE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.talkai_fragment_note_plugin, LAYOUT_TALKAIFRAGMENTNOTEPLUGIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.talkai_item_add_material, LAYOUT_TALKAIITEMADDMATERIAL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.talkai_item_add_note, LAYOUT_TALKAIITEMADDNOTE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.talkai_item_add_notebook, LAYOUT_TALKAIITEMADDNOTEBOOK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.talkai_item_bottom_menu, LAYOUT_TALKAIITEMBOTTOMMENU);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.talkai_item_more_menu, LAYOUT_TALKAIITEMMOREMENU);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.talkai_item_note_plugin, LAYOUT_TALKAIITEMNOTEPLUGIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.talkai_item_show_note, LAYOUT_TALKAIITEMSHOWNOTE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.talkai_note_list_dialog, LAYOUT_TALKAINOTELISTDIALOG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.talkai_sync_loading, LAYOUT_TALKAISYNCLOADING);
  }

  /**
   * Returns null when the layout id is not registered here. For a registered layout it throws
   * RuntimeException if the view has no tag, and IllegalArgumentException if the tag does not
   * match. Otherwise it returns a new binding built from component and view.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // For example, R.layout.talkai_item_add_note yields 7, and the switch then takes the
    // talkai_item_add_note case. An unregistered id yields 0, which skips the whole block and ends
    // in the null return.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is read only after the layout is known to be registered, so views of other layouts
      // are never required to have a tag.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case accepts only the single tag ending in _0 for its own layout. A view tagged for a
      // different layout, or with any other suffix, throws instead of being bound to the wrong
      // class.
      switch(localizedLayoutId) {
        case  LAYOUT_TALKAIACTIVITYCHAT: {
          if("layout/talkai_activity_chat_0".equals(tag)) {
            return new TalkaiActivityChatBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for talkai_activity_chat is invalid. Received: " + tag);
        }
        case  LAYOUT_TALKAICOMMONDIALOGADDRES: {
          if("layout/talkai_common_dialog_add_res_0".equals(tag)) {
            return new TalkaiCommonDialogAddResBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for talkai_common_dialog_add_res is invalid. Received: " + tag);
        }
        case  LAYOUT_TALKAIDIALOGSELECTTARGET: {
          if("layout/talkai_dialog_select_target_0".equals(tag)) {
            return new TalkaiDialogSelectTargetBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for talkai_dialog_select_target is invalid. Received: " + tag);
        }
        case  LAYOUT_TALKAIFRAGMENTADDNOTE: {
          if("layout/talkai_fragment_add_note_0".equals(tag)) {
            return new TalkaiFragmentAddNoteBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for talkai_fragment_add_note is invalid. Received: " + tag);
        }
        case  LAYOUT_TALKAIFRAGMENTNOTEPLUGIN: {
          if("layout/talkai_fragment_note_plugin_0".equals(tag)) {
            return new TalkaiFragmentNotePluginBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for talkai_fragment_note_plugin is invalid. Received: " + tag);
        }
        case  LAYOUT_TALKAIITEMADDMATERIAL: {
          if("layout/talkai_item_add_material_0".equals(tag)) {
            return new TalkaiItemAddMaterialBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for talkai_item_add_material is invalid. Received: " + tag);
        }
        case  LAYOUT_TALKAIITEMADDNOTE: {
          if("layout/talkai_item_add_note_0".equals(tag)) {
            return new TalkaiItemAddNoteBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for talkai_item_add_note is invalid. Received: " + tag);
        }
        case  LAYOUT_TALKAIITEMADDNOTEBOOK: {
          if("layout/talkai_item_add_notebook_0".equals(tag)) {
            return new TalkaiItemAddNotebookBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for talkai_item_add_notebook is invalid. Received: " + tag);
        }
        case  LAYOUT_TALKAIITEMBOTTOMMENU: {
          if("layout/talkai_item_bottom_menu_0".equals(tag)) {
            return new TalkaiItemBottomMenuBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for talkai_item_bottom_menu is invalid. Received: " + tag);
        }
        case  LAYOUT_TALKAIITEMMOREMENU: {
          if("layout/talkai_item_more_menu_0".equals(tag)) {
            return new TalkaiItemMoreMenuBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for talkai_item_more_menu is invalid. Received: " + tag);
        }
        case  LAYOUT_TALKAIITEMNOTEPLUGIN: {
          if("layout/talkai_item_note_plugin_0".equals(tag)) {
            return new TalkaiItemNotePluginBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for talkai_item_note_plugin is invalid. Received: " + tag);
        }
        case  LAYOUT_TALKAIITEMSHOWNOTE: {
          if("layout/talkai_item_show_note_0".equals(tag)) {
            return new TalkaiItemShowNoteBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for talkai_item_show_note is invalid. Received: " + tag);
        }
        case  LAYOUT_TALKAINOTELISTDIALOG: {
          if("layout/talkai_note_list_dialog_0".equals(tag)) {
            return new TalkaiNoteListDialogBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for talkai_note_list_dialog is invalid. Received: " + tag);
        }
        case  LAYOUT_TALKAISYNCLOADING: {
          if("layout/talkai_sync_loading_0".equals(tag)) {
            return new TalkaiSyncLoadingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for talkai_sync_loading is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when layoutId is absent from INTERNAL_LAYOUT_ID_LOOKUP. A registered layout
    // either returns a binding above or throws.
    return null;
  }

  /**
   * Handles the view-array form. A null or empty array gives null. For a registered layout it only
   * requires views[0] to carry a tag and builds no binding, so every case that does not throw
   * returns null.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    // Same translation as in the single-view overload. An unregistered layoutId gives 0, and the
    // tag is then never read.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  /**
   * Maps a tag string back to its R.layout id. For example, "layout/talkai_sync_loading_0" gives
   * R.layout.talkai_sync_loading. A null tag, or any string not put into layoutTagMap, gives 0.
   */
  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // The map returns a boxed Integer that is null for unknown tags. Checking for null before
    // unboxing avoids a NullPointerException.
    Integer tmpVal = LayoutTagHolder.layoutTagMap.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Only id 0 has a name here, "_all". Every other id returns null, because SparseArray.get
   * returns null for a missing key.
   */
  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = BrIdHolder.brIdNames.get(localId);
    return tmpVal;
  }

  /**
   * The list is sized for its single entry, the base adapters mapper. Any other mappers are not
   * listed here.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * As a static nested class it is initialized on first use, so brIdNames is filled only when
   * convertBrIdToString first runs.
   */
  private static class BrIdHolder {
    static final SparseArray<String> brIdNames = new SparseArray<String>(1);

    static {
      brIdNames.put(0, "_all");
    }
  }

  /**
   * Also initialized on first use, so the map is built the first time getLayoutId is called with a
   * non-null tag. Its fourteen keys must stay identical to the tag strings checked in
   * getDataBinder. If one changes without the other, getLayoutId and getDataBinder disagree for
   * that layout.
   */
  private static class LayoutTagHolder {
    static final HashMap<String, Integer> layoutTagMap = new HashMap<String, Integer>(14);

    static {
      layoutTagMap.put("layout/talkai_activity_chat_0", R.layout.talkai_activity_chat);
      layoutTagMap.put("layout/talkai_common_dialog_add_res_0", R.layout.talkai_common_dialog_add_res);
      layoutTagMap.put("layout/talkai_dialog_select_target_0", R.layout.talkai_dialog_select_target);
      layoutTagMap.put("layout/talkai_fragment_add_note_0", R.layout.talkai_fragment_add_note);
      layoutTagMap.put("layout/talkai_fragment_note_plugin_0", R.layout.talkai_fragment_note_plugin);
      layoutTagMap.put("layout/talkai_item_add_material_0", R.layout.talkai_item_add_material);
      layoutTagMap.put("layout/talkai_item_add_note_0", R.layout.talkai_item_add_note);
      layoutTagMap.put("layout/talkai_item_add_notebook_0", R.layout.talkai_item_add_notebook);
      layoutTagMap.put("layout/talkai_item_bottom_menu_0", R.layout.talkai_item_bottom_menu);
      layoutTagMap.put("layout/talkai_item_more_menu_0", R.layout.talkai_item_more_menu);
      layoutTagMap.put("layout/talkai_item_note_plugin_0", R.layout.talkai_item_note_plugin);
      layoutTagMap.put("layout/talkai_item_show_note_0", R.layout.talkai_item_show_note);
      layoutTagMap.put("layout/talkai_note_list_dialog_0", R.layout.talkai_note_list_dialog);
      layoutTagMap.put("layout/talkai_sync_loading_0", R.layout.talkai_sync_loading);
    }
  }
}
