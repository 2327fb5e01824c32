/*
 * Screen for choosing a favorite's cover. onCreate reads the FavoriteInfo extra, selects its
 * current cover, shows a progress dialog and requests the available covers; showCovers then moves
 * the selected cover to the front and fills a two-column grid whose adapter reports taps through
 * selectCover. Pressing complete first checks the account level, showing the favorites pay wall
 * for basic accounts, then either finishes when nothing changed or sends a modify request handled
 * by CoverModifyCallback. Pressing cancel just finishes.
 */
package com.obnevio.ralverix.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.helper.CommonUtils;
import app.task.ContainsFilter;

import com.evernote.ui.note.nativehistory.NativeHistoryHelper;
import com.evernote.util.AccountUtils;
import com.obnevio.R;
import com.obnevio.album.widget.divider.Api21ItemDivider;
import com.obnevio.ralverix.RalveRixPayWallHelper;
import com.obnevio.ralverix.bean.FavoriteInfo;
import com.obnevio.ralverix.request.EverFavoriteRequestHelper;
import com.obnevio.ralverix.util.FavoriteActions;
import com.obnevio.ralverix.util.FavoriteCoverImage;
import com.obnevio.ralverix.util.FavoriteCoverKt;
import com.obnevio.ralverix.util.ProgressDialogHelper;
import com.obnevio.ralverix.view.adapter.RalveRixChangeFavoriteCoverAdapter;

import java.util.ArrayList;

import kotlin.collections.CollectionsKt;

import logging2.Logger2;

import kotlin.Unit;

/**
 * 更改收藏夹封面
 */
public class RalveRixNotebookCoverActivity extends AppCompatActivity implements View.OnClickListener {

  public static final int DEFAULT_REQUEST_CODE = 0;

  private TextView cancelButton;  //取消
  private TextView completeButton;  //完成
  private RecyclerView coverList;
  /**
   * Stays null if the activity starts without the FAVORITE_INFO extra, because onCreate then
   * returns early.
   */
  FavoriteInfo favoriteInfo;
  /**
   * Starts as the favorite's existing cover id, is replaced on each tap in the grid, and is
   * compared with the stored cover on completion.
   */
  String selectedCoverId;
  static final Logger2 LOGGER = Logger2.forClass(RalveRixNotebookCoverActivity.class);

  public static void logCoverTypeChanged(Boolean result) {
    LOGGER.debug("changeFavoriteCoverTypeDb: accept aBoolean :" + result, null);
  }

  /**
   * Returns false when nothing is selected, since the image id is compared against a null
   * selection.
   */
  public static Boolean isSelectedCover(RalveRixNotebookCoverActivity activity, FavoriteCoverImage image) {
    return image.getId().equals(activity.selectedCoverId);
  }

  /**
   * Only the id is stored; null is returned where the adapter's callback expects a Unit.
   */
  public static Unit selectCover(RalveRixNotebookCoverActivity activity, FavoriteCoverImage image) {
    activity.selectedCoverId = image.getId();
    return null;
  }

  /**
   * The list is reordered in place before it is handed to the adapter.
   */
  public static Unit showCovers(RalveRixNotebookCoverActivity activity, ArrayList list) {
    if (list != null) {
      // move the selected cover to the front, only when exactly one cover matches it
      if (activity.selectedCoverId != null && !list.isEmpty()
              && !((FavoriteCoverImage) CollectionsKt.first(list)).getId().equals(activity.selectedCoverId)) {
        FavoriteCoverImage selectedImage = null;
        boolean found = false;
        // Example: with selection "b", [a, b, c] becomes [b, a, c]; if two items had id "b",
        // selectedImage is reset to null and the order stays.
        for (Object item : list) {
          if (!isSelectedCover(activity, (FavoriteCoverImage) item)) {
            continue;
          }
          if (found) {
            selectedImage = null;
            break;
          }
          found = true;
          selectedImage = (FavoriteCoverImage) item;
        }
        if (selectedImage != null) {
          // Removing before inserting at index 0 keeps a single copy of the selected cover.
          list.remove(selectedImage);
          list.add(0, selectedImage);
        }
      }
      // The adapter receives the favorite's stored cover along with the list, and each tap updates
      // selectedCoverId through selectCover.
      RalveRixChangeFavoriteCoverAdapter adapter = new RalveRixChangeFavoriteCoverAdapter(activity,
              activity.favoriteInfo.getCover(), list, image -> selectCover(activity, image));
      activity.coverList.setLayoutManager(new GridLayoutManager(activity, 2));
      // 36dp converted to pixels, used for both spacing values of the grid divider.
      int spacing = CommonUtils.dpToPx(activity, 36.0F);
      activity.coverList.addItemDecoration(new Api21ItemDivider(0, spacing, spacing));
      activity.coverList.setAdapter(adapter);
    }
    // Runs even when list is null, so the progress dialog from onCreate is closed even if no
    // covers arrived.
    ProgressDialogHelper.INSTANCE.dismissProgressDialog();
    return null;
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  @SuppressLint("NonConstantResourceId")
  @Override
  public void onClick(View view) {
    switch (view.getId()){
      case R.id.tv_cancel:
        finish();
        break;
      case R.id.tv_complete:
          // The level check runs before the unchanged-cover check, so a basic account sees the pay
          // wall even when the selection has not changed.
          if (!NativeHistoryHelper.INSTANCE.isNotBasic(AccountUtils.accountManager().getActiveAccountOrDefault())){
              RalveRixPayWallHelper.INSTANCE.showFavoritesPayWall(this, this.getSupportFragmentManager());
              return;
          }
        // No request is sent when nothing is selected or the choice equals the stored cover.
        if (selectedCoverId == null || selectedCoverId.equals(favoriteInfo.getCover())) {
          finish();//未选择封面
          return;
        }
        // The guid and name are sent unchanged; only the cover id differs from the stored
        // favorite.
        EverFavoriteRequestHelper.INSTANCE.modifyFavorite(
                favoriteInfo.getGuid(), favoriteInfo.getName(), selectedCoverId,
                new CoverModifyCallback(this)
        );
        break;
      default:
        break;
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.notebook_cover_layout_activity);
    Bundle bundle = getIntent().getExtras();
    // Without the extra, the screen stays open with no button listeners, no progress dialog and no
    // cover request.
    if (bundle == null || !bundle.containsKey("FAVORITE_INFO")) {
      return;
    }
    this.favoriteInfo = (FavoriteInfo) bundle.getSerializable("FAVORITE_INFO");
    // Starting from the stored cover means pressing complete with no tap finishes without a
    // request.
    selectedCoverId = favoriteInfo.getCover();
    this.cancelButton = findViewById(R.id.tv_cancel);
    this.completeButton = findViewById(R.id.tv_complete);
    this.coverList = findViewById(R.id.rv_covers);
    this.cancelButton.setOnClickListener(this);
    this.completeButton.setOnClickListener(this);
    // dismissed in showCovers
    ProgressDialogHelper.INSTANCE.showProgressDialog();

    FavoriteCoverKt.requestFavoriteCovers(
            new ContainsFilter(this, 1),
            CoverUtilRefreshAction.instance
    );
  }


  @Override
  protected void onResume() {
    super.onResume();
    // Tracked on every resume, not only on first display.
    FavoriteActions.INSTANCE.trackFavoritesCabinet("change_cover_popup", null);
  }

}
