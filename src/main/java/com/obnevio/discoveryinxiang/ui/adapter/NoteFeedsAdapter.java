/*
 * Builds the Discover home feed list. updateFeeds flattens each page of a NoteFeedsModel into
 * RecyclerInfo rows (notes with courses and card groups woven in, plus an optional
 * recommend-module header), and onCreateViewHolder and onBindViewHolder map each row's type to a
 * holder. A trailing footer row shows load state from hasMore and loadingFailed. Binding goes
 * through the base class's trackItemShown, which reports type-1 note rows once via the listener
 * built in the constructor, while course rows are reported once per curriculum id when attached to
 * the window. needRefresh, set by resetRefresh and cleared by the next updateFeeds, decides when
 * the list is reset or its header replaced.
 */
package com.obnevio.discoveryinxiang.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import analytics.AnalyticsDimension;

import androidx.annotation.NonNull;
import androidx.collection.ArraySet;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.CommonUtils;



import com.evernote.android.permission.sharing.SharingUtilsKt;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.util.AccountUtils;
import com.evernote.util.TabletUtils;
import com.obnevio.R;
import com.obnevio.discoveryinxiang.EverHubNoteDetailWebActivity;
import com.obnevio.discoveryinxiang.RedesignEverHubHomeFragment;
import com.obnevio.discoveryinxiang.college.EverHubCollegeActivity;
import com.obnevio.discoveryinxiang.model.CardGroupInfo;
import com.obnevio.discoveryinxiang.model.NoteFeedsItem;
import com.obnevio.discoveryinxiang.model.NoteFeedsModel;
import com.obnevio.discoveryinxiang.model.NoteModelInfo;
import com.obnevio.discoveryinxiang.model.RecommendCourseItem;
import com.obnevio.discoveryinxiang.model.RecyclerInfo;
import com.obnevio.discoveryinxiang.ui.item.CardGroupHolder;
import com.obnevio.discoveryinxiang.ui.item.NoteFeedsBannerHolder;
import com.obnevio.discoveryinxiang.ui.item.NoteFeedsBannerVpAdapter;
import com.obnevio.discoveryinxiang.ui.item.NoteFeedsBtmDescHolder;
import com.obnevio.discoveryinxiang.ui.item.NoteFeedsRecommendArticleHolder;
import com.obnevio.discoveryinxiang.ui.item.NoteFeedsRecommendAuthorHolder;
import com.obnevio.discoveryinxiang.ui.item.NoteFeedsRecommendCourseHolder;
import com.obnevio.discoveryinxiang.ui.item.NoteFeedsRecommendModuleHolder;
import com.obnevio.discoveryinxiang.ui.item.PublicNoteViewHolder;
import com.obnevio.main.activity.ContentMarginHost;

import callback.NoteClickCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NoteFeedsAdapter extends NoteAdapterWithDisplayCompletelyTracer {
    /**
     * Rows shown above the footer, in display order; each row's type picks the holder and its data
     * holds the matching payload.
     */
    private List<RecyclerInfo> items = new ArrayList<>();
    private boolean hasMore = true;
    private boolean loadingFailed = false;
    private boolean hasRecommendHeader = false;
    private boolean needRefresh = true;
    /**
     * Read once when the adapter is built; when false, ad courses are dropped while updateFeeds
     * builds rows.
     */
    private boolean showAdCourses = !SharingUtilsKt.hasPaidFeatures();
    /**
     * Running count of notes across pages, used to number showIndex; it is reset only by a first,
     * non-refresh load.
     */
    private int noteCount;
    private ContentMarginHost host = null;
    /**
     * Curriculum ids already reported as shown, so a course row scrolled back into view is not
     * reported again; cleared with the rows on a first load.
     */
    private final ArraySet<String> trackedCourseIds = new ArraySet<>();
    private String keyword;
    /**
     * Rewritten by every banner bind, so a value from setLargeImgMode lasts only until the next
     * banner row is bound.
     */
    private boolean isLargeImage = false;

    public NoteFeedsAdapter(LinearLayoutManager layoutManager) {
        // The listener sends a show_note event the first time a note row is bound; clipper notes
        // add article type and source, and notes with a nonzero templateId add a templet flag.
        super(layoutManager, new NoteFeedsItemListener() {
            @Override
            public void onNoteClick(NoteFeedsItem item) {
                if (item.isWechatClipperType()) {
                    HashMap<String, String> dimensions = new HashMap<>();
                    dimensions.put(AnalyticsDimension.NOTE_ID.getReadableName(), item.noteGuid);
                    HashMap<String, String> map = new HashMap<>();
                    map.put("articletype", "clipper");
                    map.put("articlefrom", "weixin");
                    map.put("ver", "2022");
                    if (item.templateId != 0) {
                        map.put("templet", "1");
                    }
                    Tracker.trackEvent("discover", "homepage", "show_note", dimensions, map);
                } else {
                    HashMap<String, String> dimensions = new HashMap<>();
                    HashMap<String, String> map = new HashMap<>();
                    dimensions.put(AnalyticsDimension.NOTE_ID.getReadableName(), item.noteGuid);
                    map.put("ver", "2022");
                    if (item.templateId != 0) {
                        map.put("templet", "1");
                    }
                    Tracker.trackEvent("discover", "homepage", "show_note", dimensions, map);
                }
            }
        });
    }

    public void updateFeeds(boolean isRefresh, NoteFeedsModel model) {
        // Header handling runs once per resetRefresh: a first load clears rows, tracked courses
        // and the note count, while a refresh only strips the old recommend header.
        if (needRefresh) {
            needRefresh = false;
            if (!isRefresh) {
                // 第一次请求，进行初始化
                items.clear();
                trackedCourseIds.clear();
                this.noteCount = 0;
            } else {
                // 移除 hasRecommendHeader 部分
                int offset = hasRecommendHeader ? 1 : 0;
                if (offset != 0 && items.size() > 0) {
                    // Drops the old header at index 0 and keeps the remaining rows in order.
                    items = items.subList(offset, items.size());
                }
                hasRecommendHeader = false;
            }


            // 如果有推荐模块
            if (model.recommendModule != null && model.recommendModule.size() != 0) {
                //  添加推荐模块
                RecyclerInfo recommendItem = new RecyclerInfo();
                recommendItem.type = 7;
                recommendItem.data = model.recommendModule;
                // The header goes before all notes, and hasRecommendHeader lets the next refresh
                // find and strip it.
                items.add(0, recommendItem);
                hasRecommendHeader = true;
            }
        }


        List<NoteFeedsItem> notes = model.blogNote;
        List<CardGroupInfo> cards = model.cardHolder;
        List<RecommendCourseItem> courses = model.courses;
        int noteCount = notes == null ? 0 : notes.size();
        int cardCount = cards == null ? 0 : cards.size();
        int courseCount = courses == null ? 0 : courses.size();

        int cardPos = 0, coursePos = 0;
        List<RecyclerInfo> moreItems = new ArrayList<>();
        // Each note becomes a type-1 row, and after every interval-th note one course and one card
        // group may follow while each supply lasts; with a course interval of 5, courses follow
        // the 5th, 10th and later notes until courses run out.
        for (int i = 0; i < noteCount; i++) {
            RecyclerInfo item = new RecyclerInfo();
            item.type = 1;
            NoteFeedsItem noteItem = notes.get(i);
            // Numbering continues across pages: if 20 notes were loaded before, the first note of
            // this page gets showIndex 21.
            noteItem.showIndex = this.noteCount + i + 1;
            item.data = noteItem;
            moreItems.add(item);

            // 这里插入课程
            if ((i + 1) % RedesignEverHubHomeFragment.curriculumInterval == 0 && coursePos < courseCount) {
                item = new RecyclerInfo();
                // The course is used up even when it is an ad that is hidden, so the next slot
                // takes the next course.
                RecommendCourseItem curriculum = courses.get(coursePos++);
                if (curriculum.isAd()) {
                    if (showAdCourses) {
                        // 广告课程仅在允许时显示
                        item.type = 6;
                        item.data = curriculum;
                        moreItems.add(item);
                    }
                } else {
                    // 非广告课程始终显示
                    item.type = 6;
                    item.data = curriculum;
                    moreItems.add(item);
                }
            }

            if ((i + 1) % RedesignEverHubHomeFragment.cardHolderInterval == 0 && cardPos < cardCount) {
                item = new RecyclerInfo();
                item.type = 2;
                item.data = cards.get(cardPos++);
                moreItems.add(item);
            }
        }
        // A refresh puts new rows right after the header and before earlier rows; e.g. with a
        // header and 30 old rows, 10 new rows land at positions 1 to 10 and the old ones move to
        // 11 to 40.
        if (isRefresh) {
            // 返回的数据添加到推荐模块之后（hasRecommendHeader == true）
            items.addAll(hasRecommendHeader ? 1 : 0, moreItems);
        } else {
            items.addAll(moreItems);
        }
        this.noteCount += noteCount;

        // Rows may have been inserted at the front and the header replaced, so the whole list is
        // redrawn.
        notifyDataSetChanged();
    }

    public int getRecommendModuleCount() {
        // Counts the entries of the list held by row 0 only when that row has type 0; otherwise
        // the result is 0.
        if (items.size() > 0 && items.get(0).type == 0) {
            return ((List<?>) items.get(0).data).size();
        }
        return 0;
    }

    public void resetRefresh() {
        this.needRefresh = true;
    }

    public void setMainActivityHost(ContentMarginHost host) {
        this.host = host;
    }


    @Override
    protected NoteFeedsItem getItemAt(int position) {
        // Returns null for non-note rows and for the footer position, so the base tracker skips
        // them.
        return position < items.size() && items.get(position).type == 1 ? (NoteFeedsItem) items.get(position).data : null;
    }

    @Override
    public int getItemCount() {
        // The footer row appears only when there are rows: 0 rows give a count of 0, 10 rows give
        // 11.
        return items.size() + (items.size() == 0 ? 0 : 1);
    }

    @Override
    public int getItemViewType(int position) {
        if (position < items.size()) {
            return items.get(position).type;
        }

        // 底部加载状态
        return 3;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
        // Redraws only the footer, the last row, with the new state.
        notifyItemChanged(getItemCount() - 1);
    }

    public void setShowAdFlag(boolean show) {
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Runs on every bind, but the item's hadTrack flag limits each note to one report.
        trackItemShown(position);

        if (position < items.size()) {
            RecyclerInfo info = items.get(position);
            Object data = info.data;
            if (holder instanceof NoteFeedsBannerHolder) {
                List list = (List) data;
                NoteFeedsBannerHolder bannerHolder = (NoteFeedsBannerHolder) holder;
                NoteFeedsBannerVpAdapter adapter = new NoteFeedsBannerVpAdapter(list, holder.itemView.getContext());

                // 大图显示
                if (list.size() < 2) {
                    isLargeImage = true;
                    bannerHolder.indicator.setVisibility(View.GONE);
                } else {
                    isLargeImage = false;
                    bannerHolder.indicator.setVisibility(View.VISIBLE);
                }
                adapter.setLoop(isLargeImage);
                bannerHolder.banner.setIsWebLargeImgMode(isLargeImage);
                if (!isLargeImage) {
                    ViewGroup.LayoutParams params = bannerHolder.banner.getLayoutParams();
                    // Width is the screen width less 50dp; on a 1080px screen at density 3 that is
                    // 1080 minus 150, or 930px.
                    params.width = DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(bannerHolder.banner.getContext(), 50.0F);
                    bannerHolder.banner.setLayoutParams(params);
                    bannerHolder.banner.setOffscreenPageLimit(2);
                    bannerHolder.banner.enableMultiPageMode();
                }
                bannerHolder.banner.setAdapter(adapter);
                bannerHolder.indicator.setup(list.size(), 0);
            } else if (holder instanceof PublicNoteViewHolder) {
                NoteFeedsItem item = (NoteFeedsItem) data;
                PublicNoteViewHolder commonHolder = ((PublicNoteViewHolder) holder);
                // Opens a clipper page for clipper notes and a detail page otherwise, passing 1 as
                // the last argument, then logs click_note with the note id, showIndex and a
                // templet flag for templated notes.
                commonHolder.setClickListener(new NoteClickCallback() {
                    @Override
                    public void onClick(View view, String noteId) {
                        Context context = view.getContext();
                        HashMap<String, String> map = new HashMap<>();
                        if (item.isWechatClipperType()) {
                            context.startActivity(EverHubNoteDetailWebActivity.createClipperIntent(context, noteId, item.clipperSourceUrl, 1));
                            map.put("articletype", "clipper");
                            map.put("articlefrom", "weixin");
                        } else {
                            context.startActivity(EverHubNoteDetailWebActivity.createDetailIntent(context, noteId, 1));
                        }
                        map.put("note_id", noteId);
                        map.put("showIndex", String.valueOf(item.showIndex));
                        map.put("ver", "2022");
                        if (item.templateId != 0) {
                            map.put("templet", "1");
                        }
                        Tracker.trackEvent("discover", "homepage", "click_note", null, map);
                    }
                });
                commonHolder.bind(item, false);
            } else if (holder instanceof CardGroupHolder) {
                // When row 0 has type 0, the card's index is shifted down by one so that row is
                // not counted.
                int dataPosition = items.size() <= 0 || items.get(0).type != 0 ? position : position - 1;
                CardGroupInfo card = (CardGroupInfo) data;
                if (card != null) {
                    ((CardGroupHolder) holder).bind(card, dataPosition);
                    HashMap<String, String> map = new HashMap<>();
                    map.put(AnalyticsDimension.NOTE_ID.getReadableName(), String.valueOf(card.CardHolderId));
                    // Unlike note and course rows, this show event is sent on every bind of a card
                    // row.
                    Tracker.trackEvent("discover", "shitang", "show_cardgroup", map);
                }
            } else if (holder instanceof NoteFeedsRecommendAuthorHolder) {
                List list = (List) data;
                NoteRecommendAuthorAdapter authorAdapter = new NoteRecommendAuthorAdapter();
                authorAdapter.setAuthors(list, list.size() > 1);
                NoteFeedsRecommendAuthorHolder authorHolder = (NoteFeedsRecommendAuthorHolder) holder;
                authorHolder.authorsRecycler.setAdapter(authorAdapter);
                authorHolder.authorsRecycler.setLayoutManager(new LinearLayoutManager(holder.itemView.getContext(), RecyclerView.HORIZONTAL, false));
            } else if (holder instanceof NoteFeedsRecommendArticleHolder) {
                List list = (List) data;
                NoteFeedsRecommendArticleHolder articleHolder = (NoteFeedsRecommendArticleHolder) holder;
                articleHolder.bindTitle(keyword);
                NoteRecommendArticleAdapter articlesAdapter = new NoteRecommendArticleAdapter();
                articlesAdapter.setItems(list);
                articleHolder.articlesRecycler.setAdapter(articlesAdapter);
                // The nested list cannot scroll vertically, so vertical scrolling is handled by
                // the outer feed.
                articleHolder.articlesRecycler.setLayoutManager(new LinearLayoutManager(holder.itemView.getContext(), RecyclerView.VERTICAL, false) {
                    @Override
                    public boolean canScrollVertically() {
                        return false;
                    }
                });
            } else if (holder instanceof NoteFeedsRecommendCourseHolder) {
                NoteFeedsRecommendCourseHolder courseHolder = (NoteFeedsRecommendCourseHolder) holder;
                RecommendCourseItem course = (RecommendCourseItem) data;
                courseHolder.bindCourse(course);
                courseHolder.itemView.setOnClickListener(v -> onCourseClick(this, course, holder, v));
                // The close button removes the row at the position this holder was bound to and
                // redraws the whole list.
                courseHolder.getCloseButton().setOnClickListener(v -> onDeleteClick(this, position, v));
            } else if (holder instanceof NoteFeedsRecommendModuleHolder) {
                NoteFeedsRecommendModuleHolder courseHolder = (NoteFeedsRecommendModuleHolder) holder;
                courseHolder.bindModules((ArrayList<NoteModelInfo>) data);
            }
        } else if (holder instanceof NoteFeedsBtmDescHolder) {
            NoteFeedsBtmDescHolder descHolder = (NoteFeedsBtmDescHolder) holder;
            descHolder.updateState(hasMore, loadingFailed);
            // Lets the host adjust the footer's margin.
            if (host != null) {
                host.updateContentViewMargin(descHolder.itemView);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == 0) {
            holder = new NoteFeedsBannerHolder(LayoutInflater.from(parent.getContext()).inflate(TabletUtils.isTablet() ? R.layout.note_feeds_banner_item_tablet : R.layout.note_feeds_banner_item, parent, false));
        } else if (viewType == 1) {
            PublicNoteViewHolder commonHolder = new PublicNoteViewHolder(CommonUtils.inflateView(parent, R.layout.open_note_item, parent, false));
            commonHolder.setDiscoveryHidden();
            holder = commonHolder;
        } else if (viewType == 2) {
            holder = new CardGroupHolder(CommonUtils.inflateView(parent, R.layout.card_group_layout, parent, false));
        } else if (viewType == 4) {
            holder = new NoteFeedsRecommendAuthorHolder(CommonUtils.inflateView(parent, R.layout.note_feeds_recommend_author_item, parent, false));
        } else if (viewType == 5) {
            holder = new NoteFeedsRecommendArticleHolder(CommonUtils.inflateView(parent, R.layout.note_feeds_recommend_article_item, parent, false));
        } else if (viewType == 3) {
            holder = new NoteFeedsBtmDescHolder(CommonUtils.inflateView(parent, R.layout.note_feeds_btm_desc, parent, false));
        } else if (viewType == 6) {
            holder = new NoteFeedsRecommendCourseHolder(CommonUtils.inflateView(parent, R.layout.note_feeds_recommend_course, parent, false));
        } else if (viewType == 7) {
            holder = new NoteFeedsRecommendModuleHolder(CommonUtils.inflateView(parent, R.layout.item_hub_header_recommend_module, parent, false));
        }

        return holder;
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (holder instanceof NoteFeedsRecommendCourseHolder) {
            // The holder may have no adapter position, reported as -1, so the bounds check also
            // keeps it inside the rows.
            int position = holder.getAdapterPosition();
            if (position >= 0 && position < items.size()) {
                RecommendCourseItem data = (RecommendCourseItem) items.get(position).data;
                // Checking and adding the id together keeps each course to one show_note event
                // until a first load clears the set.
                if (!trackedCourseIds.contains(data.getCurriculumId())) {
                    trackedCourseIds.add(data.getCurriculumId());
                    trackCourse(data, "show_note");
                }
            }
        }
    }

    public void setLoadingFailed(boolean loadingFailed) {
        this.loadingFailed = loadingFailed;
        notifyItemChanged(getItemCount() - 1);
    }

    /**
     * A course with an empty location does nothing and logs nothing; an ad opens its location
     * through an ACTION_VIEW intent, other courses open inside the college activity, and both then
     * log click_note.
     */
    public static void onCourseClick(NoteFeedsAdapter adapter, RecommendCourseItem course, RecyclerView.ViewHolder holder, View v) {
        String curriculumLocation = course.getCurriculumLocation();
        if (!TextUtils.isEmpty(curriculumLocation)) {
            if (course.isAd()) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(curriculumLocation));
                holder.itemView.getContext().startActivity(intent);
            } else {
                EverHubCollegeActivity.Launcher.startWithUrl(holder.itemView.getContext(), curriculumLocation, "feeds");
            }
            adapter.trackCourse(course, "click_note");
        }
    }

    public static void onDeleteClick(NoteFeedsAdapter adapter, int position, View v) {
        adapter.items.remove(position);
        adapter.notifyDataSetChanged();
    }

    /**
     * Logs a course event under the given action, show_note or click_note, with the user id, ad or
     * courses type, curriculum id and course style.
     */
    private void trackCourse(RecommendCourseItem course, String action) {
        HashMap<String, String> map = new HashMap<>();
        map.put("userid", String.valueOf(AccountUtils.accountManager().getAccount().getInfo().getUserId()));
        if (course.isAd()) {
            map.put("type", "ad");
        } else {
            map.put("type", "courses");
        }
        map.put("ver", "2022");
        map.put("coursesid", course.getCurriculumId());
        map.put("style", String.valueOf(course.getType()));
        Tracker.trackEvent("discover", "shitang", action, null, map);
    }

    @Override
    protected int getTrackType() {
        // Only note rows, type 1, are reported by the base tracker.
        return 1;
    }

    public void setKeyword(String keyword) {
        // The keyword titles recommend-article rows; it takes effect the next time such a row is
        // bound, as no redraw is requested here.
        this.keyword = keyword;
    }

    public void setLargeImgMode(boolean isLargeImg) {
        isLargeImage = isLargeImg;
    }
}
