/*
 * Drives a paged, pull-to-refresh film list in a RecyclerView. initView wires the adapter, layout
 * manager, divider decoration, scroll and click listeners, then calls refresh. Both refresh and
 * scrolling to the last row go through getData, which runs the caller's OnLoadListener on an io
 * thread and hands a UIUpdateEventImpl to the main thread, where notifyDataSetChanged fills the
 * adapter. A judge id taken from a shared counter is renewed on every initView and stamped on each
 * load, so results from an older setup are dropped. The RecyclerView must be given through init
 * before initView, which uses it directly.
 */
package com.quamevan.player.filter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quamevan.player.base.R;
import com.quamevan.player.common.ColorUtil;
import com.quamevan.player.common.DimensUtil;
import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.TaskManager;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.ad.controller.FilterListAdCtr;
import com.quamevan.player.common.widget.XItemDecoration;
import com.quamevan.player.paly.PlayVideoEvent;
import com.bumptech.glide.Glide;
import com.wmshua.player.db.film.FilmDBUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;

public class FilterListManager implements SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = "FilterListManager";

    /**
     * Counter shared by every instance, so judge ids from different managers never collide; the
     * first id handed out is 1.
     */
    private static AtomicInteger autoId = new AtomicInteger(0);

    /**
     * Cached divider colour; 0 means not read yet, so initView looks it up only once per instance.
     */
    private int dividerColor = 0;

    private RecyclerView recyclerView;
    private FilteredFilmListAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private int lineWidth;
    private Boolean isPaused;
    /**
     * Applied to the adapter when initView creates it and again by setAddInitializedAd, so the
     * setting holds whichever runs first.
     */
    private boolean addInitializedAd = true;
    /**
     * True while a scroll-triggered page load is running, which keeps onScrolled from starting a
     * second one; it is reset in the main-thread consumers of a non-initial load, and by an initial
     * load, which drops a page load still running.
     */
    private AtomicBoolean isLoading = new AtomicBoolean(false);
    /**
     * Subscription of the latest load; disposing it drops the result of a load still in progress.
     */
    private Disposable disposable;
    private XItemDecoration itemDecoration;
    private TaskManager taskManager;
    /**
     * Queue of task ids that cancel drains, cancelling each positive id on the task manager.
     */
    private LinkedBlockingDeque<Integer> taskIdList;
    /**
     * Page size, and also the row count the list must exceed before reaching its end fetches
     * another page.
     */
    private int _limit = 20;
    /**
     * Generation stamp of the current view setup; load events carrying any other id are ignored.
     */
    private int _judgeId = -1;
    // 每次加载后调用该地址获取数据
    private OnLoadListener onLoadListener;
    /**
     * Fallback source for onLoadListener, asked inside getData only when no listener has been set.
     */
    private OnLoadListenerGetter onLoadListenerGetter;
    /**
     * Number of film rows loaded so far, used as the start offset of the next page; an initial
     * load resets it to 0.
     */
    private int current = 0;
    /**
     * When set, it replaces the default click behaviour of opening the player.
     */
    private FilteredFilmListAdapter.OnItemClickListener onItemClickListener;
    /**
     * Given to the adapter constructor, so it only takes effect if the four-argument init runs
     * before initView first creates the adapter.
     */
    private String adType = null;


    // 记录上一次判断广告是否可见的状态
    private boolean lastAdVisibleState = false;
    /**
     * Optional header row; when non-null it is put at position 0 on every initial load and gets a
     * special divider.
     */
    private FilmDBUtil.CategoryRecommend recommend;

    /**
     * A judge id is taken at once so getJudgeId is positive even before initView, which replaces
     * it with a new one.
     */
    public FilterListManager() {
        _judgeId = getNextJudgeId();
        init(null, null, null);
    }

    public FilterListManager(RecyclerView rv, OnLoadListener onLoadListener) {
        _judgeId = getNextJudgeId();
        init(rv, null, onLoadListener);
    }


    public FilteredFilmListAdapter getAdapter() {
        return adapter;
    }

    /**
     * Only registers a special position-0 divider on an existing decoration; the header row itself
     * is added by the next initial load.
     */
    public void setRecommend(FilmDBUtil.CategoryRecommend recommend) {
        this.recommend = recommend;
        if(itemDecoration != null){
            int ff = (int) DimensUtil.getDimen(R.dimen.channel_paper_divider);
            itemDecoration.addSpecialItem(new XItemDecoration.SpecialItem(0, ff,0, ff, -1, ColorUtil.getColor(R.color.channel_paper_divider) ,-1,-1), 0);
        }
    }

    /**
     * Stores the views and loader; this must run before initView, which calls methods on the
     * RecyclerView without a null check.
     */
    public void init(RecyclerView rv, SwipeRefreshLayout sfl, OnLoadListener onLoadListener) {
        this.recyclerView = rv;
        this.swipeRefreshLayout = sfl;
        this.onLoadListener = onLoadListener;
    }

    public void init(RecyclerView rv, SwipeRefreshLayout sfl, OnLoadListener onLoadListener, String adType) {
        this.recyclerView = rv;
        this.swipeRefreshLayout = sfl;
        this.onLoadListener = onLoadListener;
        this.adType = adType;
    }

    public void initView(Context context, boolean hasMore, int limit) {
        initView(context, hasMore, limit, null, false, LinearLayoutManager.VERTICAL, 1);
    }

    public void initView(Context context, boolean hasMore, int limit, FilmDBUtil.CategoryRecommend recommend) {
        initView(context, hasMore, limit, null, false, LinearLayoutManager.VERTICAL, 1, recommend);
    }

    /**
     * Always requests the shared task manager and no item controller.
     */
    public void initView(Context context, boolean hasMore, int limit, boolean sharedTask, int orientation) {
        initView(context, hasMore, limit, null, true, orientation, 1);
    }

    public void initView(Context context, boolean hasMore, int limit, FilterItemController controller) {
        initView(context, hasMore, limit, controller, false, LinearLayoutManager.VERTICAL, 1);
    }


    public void initView(Context context, boolean hasMore, int limit, FilterItemController controller, boolean sharedTask, int orientation, int plus) {
        initView(context, hasMore, limit, controller, sharedTask, orientation, plus, null);
    }


    /**
     * Resets for a new data set: a new judge id makes notifyDataSetChanged ignore events from
     * earlier loads, then the adapter is reused or created, the layout manager, decoration and
     * scroll listener are rebuilt, and the first load starts.
     */
    public void initView(Context context, boolean hasMore, int limit, FilterItemController controller, boolean sharedTask, int orientation, int plus, FilmDBUtil.CategoryRecommend recommend) {
        this._limit = limit;
        this._judgeId = getNextJudgeId();
        taskIdList = new LinkedBlockingDeque<>();

        LogUtil.d("Filter initView!");

        // A shared manager is looked up by name so several lists can use the same instance;
        // otherwise this list gets its own.
        if (sharedTask) {
            taskManager = TaskManager.getInstance("TM_FILTER_LIST_MANAGER", 1);
        } else {
            taskManager = new TaskManager();
        }

        this.recommend = recommend;

        // An existing adapter is emptied under its data lock so a load on another thread cannot
        // add rows mid-clear; it keeps the controller and adType it was first built with.
        if (adapter != null) {
            adapter.getDataLock().lock();
            if (adapter.getItemCount() > 0) {
                adapter.clear();
            }
            adapter.notifyDataSetChanged();
            adapter.getDataLock().unlock();
        } else {
            adapter = new FilteredFilmListAdapter(context, controller, adType);
            adapter.setAddInitializedAd(addInitializedAd);
        }
        // Hides the load-more footer and marks the end of data; a later FULL page switches the
        // adapter back to loading in notifyDataSetChanged.
        if (!hasMore) {
            adapter.noMoreData();
            adapter.setShowLoadMore(false);
        }


        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setColorSchemeResources(R.color.blueStatus);
            swipeRefreshLayout.setOnRefreshListener(this);
        }

        final MLinearLayoutManager linearLayoutManager = new MLinearLayoutManager(context);
        recyclerView.setLayoutManager(linearLayoutManager);
        linearLayoutManager.setOrientation(orientation);




        if (dividerColor == 0) {
            dividerColor = ContextCompat.getColor(context, R.color.divider_line_color);
        }
        // The decoration of an earlier initView is replaced, not stacked.
        if (itemDecoration != null) {
            recyclerView.removeItemDecoration(itemDecoration);
        }
        itemDecoration = new XItemDecoration(orientation, 1, 0, 0, dividerColor, 0);
        // The recommend header gets the same position-0 divider that setRecommend adds.
        if(recommend != null) {
            int ff = (int) DimensUtil.getDimen(R.dimen.channel_paper_divider);
            itemDecoration.addSpecialItem(new XItemDecoration.SpecialItem(0, ff,0, ff, -1, ColorUtil.getColor(R.color.channel_paper_divider) ,-1,-1), 0);
        }
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setAdapter(adapter);

        // Drops listeners from earlier initView calls so only one load-more listener, bound to the
        // current limit and layout manager, remains.
        recyclerView.clearOnScrollListeners();

        // A page load still running from the previous setup is stopped; its result would be
        // rejected by judge id anyway.
        if(isLoading.get() && disposable != null){
            disposable.dispose();
        }

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // Held weakly so the listener does not keep the Activity alive after it is destroyed.
            private WeakReference<Context> contextWeakReference = new WeakReference<>(context);
            public boolean sIsScrolling;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // 防止 RecyclerView 快速滚动时应用尝试使用已销毁的 Activity
                if (contextWeakReference.get() != null && contextWeakReference.get() instanceof Activity) {
                    // Activity.isDestroyed exists only from API 17, so older versions fall back to
                    // isFinishing.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        if (((Activity) contextWeakReference.get()).isDestroyed()) return;
                    } else {
                        if (((Activity) contextWeakReference.get()).isFinishing()) return;
                    }
                }

                // Image requests are paused during a fling and resumed once the user drags or the
                // list stops, but only if this listener paused them.
                if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    sIsScrolling = true;
                    if (contextWeakReference.get() != null) {
                        Glide.with(contextWeakReference.get()).pauseRequests();
                    }
                }
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (sIsScrolling && contextWeakReference.get() != null) {
                        Glide.with(contextWeakReference.get()).resumeRequests();
                    }
                    sIsScrolling = false;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Loads more when the last row is visible and the list holds more rows than one
                // page; with limit 20 and 25 rows, showing row 24 calls getData(current, 20,
                // false), while a list of 20 rows or fewer never pages by scrolling.
                if (linearLayoutManager.findLastVisibleItemPosition() + 1 == adapter.getItemCount() && _limit < adapter.getItemCount()) {
                    if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                        // During a pull refresh no page is fetched, because the refresh's initial
                        // load will clear the list anyway.
                        adapter.notifyItemRemoved(adapter.getItemCount());
                    } else {
                        // Check and set both run on the main thread, so two scroll events cannot
                        // start two loads.
                        if (!isLoading.get()) {
                            isLoading.set(true);
                            getData(current, limit, false);
                        }
                    }
                }
            }
        });

        adapter.setOnItemClickListener(new FilteredFilmListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(view, position);
                } else {
                    // Default click: post a sticky PlayVideoEvent with the real film id, then
                    // start the play activity, which can still receive the sticky event after it
                    // registers. Rows of any other type do nothing.
                    if (position >= 0 && position < adapter.getItemCount()) {
                        Object object = adapter.getItem(position);
                        if (object == null) {
                            return;
                        }
                        if (object instanceof FilmDBUtil.FilmInfo) {
                            Long realFilmId = ((FilmDBUtil.FilmInfo) object).getRealFilmId();
                            EventBus.getDefault().postSticky(new PlayVideoEvent(false, null, realFilmId, null, null, null));
                            Intent intent = new Intent(context, UtilBase.getPlayActivityClass());
                            context.startActivity(intent);
                        } else if (object instanceof FilmDBUtil.CategoryRecommend) {
                            Long realFilmId = ((FilmDBUtil.CategoryRecommend) object).recommend.getReal_film_id();
                            EventBus.getDefault().postSticky(new PlayVideoEvent(false, null, realFilmId, null, null, null));
                            Intent intent = new Intent(context, UtilBase.getPlayActivityClass());
                            context.startActivity(intent);
                        }
                    }
                }

            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        });

        refresh();
    }

    /**
     * Shows the spinner, then starts an initial load; notifyDataSetChanged stops the spinner when
     * results arrive.
     */
    public void refresh() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(true);
        }
        onRefresh();
    }

    /**
     * Each call disposes the previous subscription, so a newer load supersedes an older one; for
     * example a pull refresh during a page load drops that page's result.
     */
    private void getData(int start, final int limit, final boolean isInit) {
        // 停止之前无用的维护
        if(disposable != null){
            disposable.dispose();
        }
        // A page load dropped here never reaches its consumer, so it no longer blocks paging.
        if (isInit) {
            isLoading.set(false);
        }

        disposable = Observable.create(new ObservableOnSubscribe<UIUpdateEventImpl>() {

            // Captured when the subscription runs on the io thread, then compared before and after
            // the blocking loadData so a re-init in between suppresses both callback and event.
            private int mJudgeId = -1;

            @Override
            public void subscribe(final ObservableEmitter<UIUpdateEventImpl> e) throws Exception {
                mJudgeId = _judgeId;
                // 用户未传入回调对象
                if (onLoadListener == null && onLoadListenerGetter != null) {
                    onLoadListener = onLoadListenerGetter.getLoader();
                }
                // This exception reaches the error consumer below, where it is only logged.
                if (onLoadListener == null) {
                    throw new NullPointerException("onLoadListener should not be null. Please implement it, and set to \"FilteredFilmListFragment\" through method \"setOnLoadListener\"");
                }
                // Runs on the io thread; the start argument was fixed by the caller, which is why
                // initial loads pass 0 explicitly.
                // The reset and the count below hold the same lock, and a dropped load counts
                // nothing, so a page load that a refresh dropped cannot add its rows after it.
                synchronized (FilterListManager.this) {
                    if (isInit) {
                        current = 0;
                    }
                }
                if (_judgeId != mJudgeId) {
                    return;
                }
                List<FilmDBUtil.FilmInfo> data = onLoadListener.loadData(start, limit);

                UIUpdateEvent.LOADED_STATE loadedState = UIUpdateEvent.LOADED_STATE.NONE;
                // With limit 20, a page of 20 rows gives FULL, 7 rows gives PARTIAL, and an empty
                // or null page keeps NONE; only a non-empty page advances current.
                if (data != null && data.size() > 0) {
                    synchronized (FilterListManager.this) {
                        if (!e.isDisposed()) {
                            current += data.size();
                        }
                    }
                    if (data.size() >= limit) {
                        loadedState = UIUpdateEvent.LOADED_STATE.FULL;
                    } else {
                        loadedState = UIUpdateEvent.LOADED_STATE.PARTIAL;
                    }
                }
                // Null is turned into an empty list so the listener and the adapter always get a
                // non-null list from here.
                if (data == null) {
                    data = new ArrayList<>();
                }
                if (_judgeId != mJudgeId) {
                    return;
                }
                // onLoaded runs on the io thread, before the UI event is delivered.
                onLoadListener.onLoaded(isInit, data, loadedState, mJudgeId);
                e.onNext(new UIUpdateEventImpl(isInit, data, loadedState, mJudgeId));

            }

        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UIUpdateEventImpl>() {
                    @Override
                    public void accept(UIUpdateEventImpl event) throws Exception {
                        notifyDataSetChanged(event);
                        // Initial loads leave isLoading as it is, since refreshes do not set it.
                        if (!isInit) {
                            isLoading.set(false);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtil.e(throwable);
                        // A failed load ends like one that found nothing: the spinner stops, and
                        // a page load lets paging try again.
                        if (!isInit) {
                            isLoading.set(false);
                        }
                        if (swipeRefreshLayout != null) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                });
    }

    private void initData() {
        getData(0, _limit, true);
    }

    /**
     * Public, so callers may push their own events; an event whose id is not the current judge id
     * is ignored. An initial event clears the rows and re-adds the recommend header before the new
     * rows are appended.
     */
    public void notifyDataSetChanged(UIUpdateEvent event) {

        if (_judgeId != event.id) {
            return;
        }

        // The lock covers only the row changes; footer state and the spinner are updated after it
        // is released.
        adapter.getDataLock().lock();
        if (event.list != null) {
            if (event.isInit) {
                adapter.clear();

                if(recommend != null){
                    adapter.add(recommend);
                }
            }
            adapter.addAll(event.list);
        } else {
            // getData always sends a non-null list, so this branch is reached only by events built
            // elsewhere.
            if (event.isInit) {
                adapter.clear();
                if(recommend != null) {
                    adapter.add(recommend);
                }
            }
        }
        adapter.getDataLock().unlock();
        // NONE or PARTIAL ends paging with the no-more footer; only a FULL page keeps the loading
        // footer.
        if (event.loadedStated == UIUpdateEvent.LOADED_STATE.NONE || event.loadedStated == UIUpdateEvent.LOADED_STATE.PARTIAL) {
            adapter.noMoreData();
        } else {
            adapter.loading();
        }
        if (this.swipeRefreshLayout != null) {
            // Posted to the view's queue so the spinner is stopped on the UI thread after the
            // current frame.
            this.swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(false);
                }
            });
        }
    }

    @Override
    public void onRefresh() {
        initData();
    }

    /**
     * Stops the current load, cancels every positive queued task id, then closes all ads.
     */
    public void cancel() {
        if (disposable != null) {
            disposable.dispose();
        }

        if (taskIdList != null) {
            Integer poll = taskIdList.poll();
            while (poll != null) {
                if (poll > 0) {
                    taskManager.cancel(poll);
                }
                poll = taskIdList.poll();
            }
        }
        closeAllAd();
    }


    /**
     * After a 100 ms delay an empty list is reloaded, otherwise the spinner is stopped and the
     * rows redrawn; the count is checked again inside the runnable because a load may finish
     * during the delay.
     */
    public void onPauseResume() {
        if (adapter != null && adapter.getItemCount() == 0 && swipeRefreshLayout != null) {
            this.swipeRefreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (adapter.getItemCount() == 0) {
                        swipeRefreshLayout.setRefreshing(true);
                        initData();
                    } else {
                        swipeRefreshLayout.setRefreshing(false);
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }, 100);
        } else if (swipeRefreshLayout != null) {
            swipeRefreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(false);
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }, 100);
        }
    }

    /**
     * Normally returns the current positive id; otherwise it hands out a new id from the counter
     * without storing it, using one up on each such call.
     */
    public int getJudgeId() {
        if (_judgeId > 0) {
            return _judgeId;
        }
        return getNextJudgeId();
    }

    private static int getNextJudgeId() {
        return autoId.incrementAndGet();
    }

    public void setOnItemClickListener(FilteredFilmListAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public TaskManager getTaskManager() {
        return taskManager;
    }

    /**
     * Clears rows and child views under the data lock; the judge id is unchanged, so a load
     * already running can still fill the list.
     */
    public void reset() {
        if (adapter != null && recyclerView != null) {
            adapter.getDataLock().lock();
            adapter.clear();
            adapter.notifyDataSetChanged();
            recyclerView.removeAllViews();
            adapter.getDataLock().unlock();
        }
    }

    public void setOnLoadListenerGetter(OnLoadListenerGetter onLoadListenerGetter) {
        this.onLoadListenerGetter = onLoadListenerGetter;
    }

    public void setOnLoadListener(OnLoadListener onLoadListener) {
        this.onLoadListener = onLoadListener;
    }

    /**
     * Reports exposure for the first ad row that is more than two-thirds visible but not fully
     * visible, and re-arms once visible height falls to a third or less. For a 300 px row: 250 px
     * visible is reported, 300 px is not, 90 px re-arms. One flag is shared by all ads.
     */
    public void applyAdState() {
        // Check whether ad should be exposed
        for (FilterListAdCtr adCtr : adapter.getAdCtrs()) {
            View childAt = ((LinearLayoutManager) recyclerView.getLayoutManager()).findViewByPosition(adapter.positionOf(adCtr));
            if (childAt == null) {
                continue;
            }
            Rect rect = new Rect();
            childAt.getGlobalVisibleRect(rect);
            // 超过 2/3 的 item 可见时，进行曝光
            boolean on = rect.bottom - rect.top > childAt.getMeasuredHeight() * 0.6666666666666666f;
            // 判断条件涵盖本次滚动是否进行曝光、本次滚动是否已经 close
            if (rect.bottom - rect.top != childAt.getMeasuredHeight() && !lastAdVisibleState && on) {
                lastAdVisibleState = true;
                adCtr.notifyAdExposure();
                break;
            } else if (rect.bottom - rect.top <= childAt.getMeasuredHeight() * 0.3333333333333333f) {
                lastAdVisibleState = false;
            }
        }
    }

    public void closeAllAd() {
        if (adapter != null) {
            // Loops over a copy so the loop is unaffected if closing an ad changes the adapter's
            // list.
            List<FilterListAdCtr> adCtrs = new ArrayList<>(adapter.getAdCtrs());
            for (FilterListAdCtr adCtr : adCtrs) {
                adCtr.closeAd(0);
            }
        }
    }

    /**
     * Also applied at once to an adapter that already exists.
     */
    public void setAddInitializedAd(boolean addInitializedAd) {
        this.addInitializedAd = addInitializedAd;
        if (adapter != null)
            adapter.setAddInitializedAd(addInitializedAd);
    }

    /**
     * Lets the loader be supplied lazily; getData asks for it only when no listener has been set.
     */
    public interface OnLoadListenerGetter {
        OnLoadListener getLoader();
    }


    /**
     * loadData is called on an io thread and may block; start is the row offset and limit the page
     * size. onLoaded follows on that thread with the same list, load state and judge id.
     */
    public interface OnLoadListener {
        List<FilmDBUtil.FilmInfo> loadData(int start, int limit);
        void onLoaded(boolean isInit, List<FilmDBUtil.FilmInfo> data, UIUpdateEvent.LOADED_STATE loadedStated, int filmJudgeId);
    }

    /**
     * Payload of one load: whether it replaces the list, the rows, how full the page was, and the
     * judge id it belongs to.
     */
    public static abstract class UIUpdateEvent{

        public boolean isInit = true;
        public List list;
        public LOADED_STATE loadedStated;
        public int id;

        public UIUpdateEvent(boolean isInit, List<FilmDBUtil.FilmInfo> list, LOADED_STATE loadedStated, int id) {
            this.isInit = isInit;
            this.loadedStated = loadedStated;
            this.id = id;
            this.list = list;
        }

        public enum LOADED_STATE {
            FULL, PARTIAL, NONE
        }
    }

    private class UIUpdateEventImpl extends UIUpdateEvent{

        private UIUpdateEventImpl(boolean isInit, List<FilmDBUtil.FilmInfo> list, LOADED_STATE loadedStated, int id) {
            super(isInit, list, loadedStated, id);
        }
    }
}
