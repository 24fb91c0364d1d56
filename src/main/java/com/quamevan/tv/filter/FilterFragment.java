/*
 * The film list of the filter screen: the films of the channel and category given as the
 * arguments "channel_id" and "category_id" (without arguments, the films of all channels), 20 to
 * a page through FilterListManager, under the category's recommendation when it has one. The
 * next page loads when the last row shows; a short page ends the list with the no-more footer.
 * A first page without rows shows the no-data page. Choosing a film plays it (the manager's
 * default click).
 */
package com.quamevan.tv.filter;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quamevan.player.BaseFragment;
import com.quamevan.player.filter.FilterListManager;
import com.quamevan.tv.R;
import com.quamevan.tv.communal.NoDataFragment;
import com.wmshua.player.db.film.FilmDBUtil;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class FilterFragment extends BaseFragment {
    private static final int PAGE_SIZE = 20;

    private final FilterListManager filterListManager = new FilterListManager();
    private Disposable disposable;
    /** The category's recommendation, the list's header row; null when it has none. */
    private FilmDBUtil.CategoryRecommend header;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_filter, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        final long channelId = args == null ? 0 : args.getLong("channel_id");
        final long categoryId = args == null ? 0 : args.getLong("category_id");
        final Context context = getContext().getApplicationContext();
        final RecyclerView list = view.findViewById(R.id.filter_list);
        // The list holds the focus until its first rows come, then hands it to the first one.
        list.requestFocus();
        filterListManager.init(list, null, new FilterListManager.OnLoadListener() {
            @Override
            public List<FilmDBUtil.FilmInfo> loadData(int start, int limit) {
                return FilmDBUtil.getFilterFilms(context, channelId, categoryId, start, limit);
            }

            @Override
            public void onLoaded(boolean isInit, List<FilmDBUtil.FilmInfo> data, FilterListManager.UIUpdateEvent.LOADED_STATE loadedStated, int filmJudgeId) {
                if (isInit && data.isEmpty() && header == null) {
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isAdded()) {
                                list.setVisibility(View.GONE);
                                getChildFragmentManager().beginTransaction().replace(R.id.lists_empty, NoDataFragment.newInstance(false)).commitAllowingStateLoss();
                            }
                        }
                    });
                }
            }
        });
        disposable = Single.fromCallable(new Callable<List<FilmDBUtil.CategoryRecommend>>() {
            @Override
            public List<FilmDBUtil.CategoryRecommend> call() {
                FilmDBUtil.CategoryRecommend found = FilmDBUtil.getCategoryRecommend(context, channelId, categoryId);
                return found == null ? Collections.<FilmDBUtil.CategoryRecommend>emptyList() : Collections.singletonList(found);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<FilmDBUtil.CategoryRecommend>>() {
            @Override
            public void accept(List<FilmDBUtil.CategoryRecommend> found) {
                header = found.isEmpty() ? null : found.get(0);
                filterListManager.initView(getContext(), true, PAGE_SIZE, header);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        disposable.dispose();
        filterListManager.cancel();
    }
}
