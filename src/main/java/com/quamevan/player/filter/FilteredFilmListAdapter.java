/*
 * Adapter of FilterListManager's film list. Its rows are FilmDBUtil.FilmInfo films, an optional
 * FilmDBUtil.CategoryRecommend header and, for a list with an ad type, one ad row; a footer after
 * them says whether more films are loading or there are no more. A film row is drawn by a fresh
 * copy of the FilterItemController when one is given, else by the plain film row (poster, name,
 * facts). Rows are changed under getDataLock by the manager, which then calls loading or
 * noMoreData; those redraw the list.
 */
package com.quamevan.player.filter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quamevan.player.base.R;
import com.quamevan.player.common.GlideUtils;
import com.quamevan.player.common.ViewUtils;
import com.quamevan.player.common.ad.controller.AdCallback;
import com.quamevan.player.common.ad.controller.FilterListAdCtr;
import com.wmshua.player.db.film.FilmDBUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class FilteredFilmListAdapter extends RecyclerView.Adapter<FilteredFilmListAdapter.Holder> {
    private static final int TYPE_FILM = 0;
    private static final int TYPE_AD = 1;
    private static final int TYPE_FOOTER = 2;
    /** The ad row goes after this many rows, once the list holds more. */
    private static final int AD_POSITION = 4;

    private final Context context;
    private final FilterItemController controller;
    private final String adType;
    private final Lock dataLock = new ReentrantLock();
    private final List<Object> data = new ArrayList<>();
    private final List<FilterListAdCtr> adCtrs = new ArrayList<>();
    private boolean showLoadMore = true;
    private boolean noMore;
    private boolean addInitializedAd;
    private OnItemClickListener onItemClickListener;

    public FilteredFilmListAdapter(Context context, FilterItemController controller, String adType) {
        this.context = context;
        this.controller = controller;
        this.adType = adType;
        // A redraw then keeps each row's view, and the focused row its focus.
        setHasStableIds(true);
    }

    public Lock getDataLock() {
        return dataLock;
    }

    /** Drops every row; the ads of dropped ad rows are closed. */
    public void clear() {
        data.clear();
        for (FilterListAdCtr adCtr : new ArrayList<>(adCtrs)) {
            adCtr.closeAd(0);
        }
        adCtrs.clear();
    }

    public void add(Object row) {
        data.add(row);
    }

    /**
     * Appends rows. With an ad type and addInitializedAd, the first time the list holds more than
     * AD_POSITION rows an ad row is put there if its ad is initialized.
     */
    public void addAll(List rows) {
        data.addAll(rows);
        if (adType != null && addInitializedAd && adCtrs.isEmpty() && data.size() > AD_POSITION) {
            FilterListAdCtr adCtr = new FilterListAdCtr(context, adType, new AdCallback() {
                @Override
                public Object doSomething(String method, Object... args) {
                    if ("onAdClosed".equals(method) && adCtrs.remove(args[0])) {
                        data.remove(args[0]);
                        notifyDataSetChanged();
                    }
                    return null;
                }
            });
            if (adCtr.isEnable()) {
                data.add(AD_POSITION, adCtr);
                adCtrs.add(adCtr);
            }
        }
    }

    /** The row at position: a film, the header or an ad controller; null for the footer. */
    public Object getItem(int position) {
        return position < data.size() ? data.get(position) : null;
    }

    public void loading() {
        noMore = false;
        notifyDataSetChanged();
    }

    public void noMoreData() {
        noMore = true;
        notifyDataSetChanged();
    }

    public void setShowLoadMore(boolean showLoadMore) {
        this.showLoadMore = showLoadMore;
        notifyDataSetChanged();
    }

    public void setAddInitializedAd(boolean addInitializedAd) {
        this.addInitializedAd = addInitializedAd;
    }

    public Collection<FilterListAdCtr> getAdCtrs() {
        return adCtrs;
    }

    public int positionOf(FilterListAdCtr adCtr) {
        return data.indexOf(adCtr);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return data.size() + (showLoadMore ? 1 : 0);
    }

    /** Pages only add rows after the others, so a row's position is its id. */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        Object row = getItem(position);
        return row == null ? TYPE_FOOTER : row instanceof FilterListAdCtr ? TYPE_AD : TYPE_FILM;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_AD) {
            FrameLayout row = new FrameLayout(parent.getContext());
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new Holder(row, null);
        }
        if (viewType == TYPE_FOOTER) {
            return new Holder(inflater.inflate(R.layout.item_lists_footer, parent, false), null);
        }
        FilterItemController itemController = null;
        View view;
        if (controller != null) {
            itemController = controller.newInstance();
            itemController.setActivity(ViewUtils.getActivityFromContext(context));
            view = inflater.inflate(itemController.getLayoutId(), parent, false);
            itemController.bindView(view);
        } else {
            view = inflater.inflate(R.layout.item_lists_film, parent, false);
        }
        final Holder holder = new Holder(view, itemController);
        if (controller == null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(v, holder.getAdapterPosition());
                    }
                }
            });
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemLongClick(v, holder.getAdapterPosition());
                    }
                    return true;
                }
            });
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        Object row = getItem(position);
        if (row == null) {
            ((TextView) holder.itemView).setText(noMore ? R.string.lists_no_more : R.string.lists_loading);
        } else if (row instanceof FilterListAdCtr) {
            ((FilterListAdCtr) row).setParentView((ViewGroup) holder.itemView);
        } else if (holder.itemController != null) {
            holder.itemController.update(context, data, position, onItemClickListener);
        } else if (row instanceof FilmDBUtil.FilmInfo) {
            FilmDBUtil.FilmInfo film = (FilmDBUtil.FilmInfo) row;
            holder.bind(context, film.imageurl, film.name, join(film.score, film.region, film.category, film.actor));
        } else {
            FilmDBUtil.CategoryRecommend header = (FilmDBUtil.CategoryRecommend) row;
            holder.bind(context, header.recommend.getBanner_image(), header.recommend.getCaption(), header.recommend.getSubtitle());
        }
    }

    private static String join(String... parts) {
        List<String> shown = new ArrayList<>();
        for (String part : parts) {
            if (!TextUtils.isEmpty(part)) {
                shown.add(part);
            }
        }
        return TextUtils.join("  ", shown);
    }

    static class Holder extends RecyclerView.ViewHolder {
        final FilterItemController itemController;

        Holder(View view, FilterItemController itemController) {
            super(view);
            this.itemController = itemController;
        }

        /** Fills the plain film row. */
        void bind(Context context, String image, String name, String info) {
            GlideUtils.loadNotAnimate(context, image, (ImageView) itemView.findViewById(R.id.lists_film_image), R.drawable.lists_poster);
            ((TextView) itemView.findViewById(R.id.lists_film_name)).setText(name);
            ((TextView) itemView.findViewById(R.id.lists_film_info)).setText(info);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }
}
