/*
 * Stand-in for the TV list library com.jepack.fc, which can't be had; written from its callers.
 * ListControllerDefault drives one RecyclerView: it loads rows from its DataLoader on an io
 * thread (first initData, then loadMore when the last item is shown), turns them into ListItems
 * with its converter, inflates each item from its TypeInfo layout (through DataBindingUtil when
 * that is a binding layout) and routes the centre key on an item to the TypeInfo's listener.
 */
package com.jepack.fc;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.jepack.fc.model.ListItem;
import com.jepack.fc.util.KeyCodeUtil;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class ListControllerDefault {
    private final DataLoader loader;
    private final DataLayoutConverter converter;
    private final SparseArray<TypeInfo> types = new SparseArray<>();
    private int orientation = LinearLayoutManager.VERTICAL;
    private RecyclerView.ItemDecoration decoration;
    private GridLayoutManager.SpanSizeLookup spanSizeLookup;
    private RecyclerView.LayoutManager layoutManager;

    /** Raw rows and their items; rows == null until the first page has arrived. */
    private List<Object> rows;
    private final List<ListItem> items = new ArrayList<>();
    private int pages;
    private boolean noMore;
    private Disposable loading;
    private RecyclerView recyclerView;
    private final Adapter adapter = new Adapter();

    public ListControllerDefault(DataLoader loader, DataLayoutConverter converter) {
        this.loader = loader;
        this.converter = converter;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public int getOrientation() {
        return orientation;
    }

    /**
     * Space around the items: edge before the first item, horizontal gap right of each item and
     * vertical gap below each item. A decoration given to setItemDecoration takes its place.
     */
    public void setItemDivider(final int edge, final int horizontal, final int vertical) {
        decoration = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect out, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                boolean first = parent.getChildAdapterPosition(view) == 0;
                out.set(first && orientation == LinearLayoutManager.HORIZONTAL ? edge : 0,
                        first && orientation == LinearLayoutManager.VERTICAL ? edge : 0, horizontal, vertical);
            }
        };
    }

    public void setItemDecoration(RecyclerView.ItemDecoration decoration) {
        this.decoration = decoration;
    }

    public void addTypeInfo(TypeInfo typeInfo) {
        types.put(typeInfo.viewType, typeInfo);
    }

    public void setSpanSizeLookup(GridLayoutManager.SpanSizeLookup spanSizeLookup) {
        this.spanSizeLookup = spanSizeLookup;
    }

    public GridLayoutManager.SpanSizeLookup getSpanSizeLookup() {
        return spanSizeLookup;
    }

    /** The grid's span count, as the DataLoader gives it. */
    public int getSpanSize() {
        return loader.getSpanSize();
    }

    /** The layout manager of the list; without one the list is a LinearLayoutManager. */
    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    /**
     * Selects the item holding view (the item view or a view inside it): calls its TypeInfo's
     * listener and returns true, or returns false when view is not an item of this list.
     */
    public boolean onSelected(View view) {
        View itemView = recyclerView == null || view == null ? null : recyclerView.findContainingItemView(view);
        if (itemView == null) {
            return false;
        }
        int position = recyclerView.getChildAdapterPosition(itemView);
        if (position < 0 || position >= items.size()) {
            return false;
        }
        ListItem item = items.get(position);
        TypeInfo typeInfo = types.get(item.getType());
        if (typeInfo == null || typeInfo.listener == null) {
            return false;
        }
        typeInfo.listener.onSelect(itemView, item, position);
        return true;
    }

    /** Shows the list in rv (each time the fragment makes its view); loads the first page once. */
    void attach(RecyclerView rv) {
        recyclerView = rv;
        if (layoutManager == null) {
            layoutManager = new LinearLayoutManager(rv.getContext(), orientation, false);
        }
        rv.setLayoutManager(layoutManager);
        if (decoration != null) {
            rv.addItemDecoration(decoration);
        }
        rv.setAdapter(adapter);
        if (rows == null) {
            load();
        }
    }

    /** Lets go of rv when the fragment's view goes; the loaded items stay for the next view. */
    void detach() {
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
            recyclerView.setLayoutManager(null);
            recyclerView = null;
        }
    }

    /** Loads the first page (rows == null) or the next one, off the main thread. */
    private void load() {
        if (loading != null && !loading.isDisposed()) {
            return;
        }
        final boolean first = rows == null;
        final Object last = first || rows.isEmpty() ? null : rows.get(rows.size() - 1);
        loading = Single.fromCallable(() -> {
            List<?> page = first ? loader.initData() : loader.loadMore(pages, last);
            return page == null ? new ArrayList<Object>() : new ArrayList<Object>(page);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(page -> {
            if (first) {
                rows = new ArrayList<>();
            }
            pages++;
            noMore = !first && page.isEmpty();
            int start = items.size();
            for (Object row : page) {
                ListItem item = converter.convert(row, rows.size());
                rows.add(row);
                if (item != null) {
                    items.add(item);
                }
            }
            adapter.notifyItemRangeInserted(start, items.size() - start);
            if (first && recyclerView != null) {
                focusFirstItemIfNone(recyclerView);
            }
        }, Throwable::printStackTrace);
    }

    /** After the first page is laid out, the first item takes focus if nothing on screen has it. */
    private static void focusFirstItemIfNone(final RecyclerView rv) {
        rv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                rv.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (rv.getChildCount() > 0 && rv.isShown() && rv.getRootView().findFocus() == null) {
                    rv.getChildAt(0).requestFocus();
                }
            }
        });
    }

    private class Adapter extends RecyclerView.Adapter<Holder> {
        @Override
        public int getItemViewType(int position) {
            return items.get(position).getType();
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(types.get(viewType).layout, parent, false);
            Object tag = view.getTag();
            ViewDataBinding binding = tag instanceof String && ((String) tag).startsWith("layout/") ? DataBindingUtil.bind(view) : null;
            view.setFocusable(true);
            view.setOnKeyListener((v, keyCode, event) -> KeyCodeUtil.INSTANCE.isCenterKeyDown(event) && onSelected(v));
            return new Holder(view, binding);
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            items.get(position).bind(holder.itemView, holder.binding);
            if (holder.binding != null) {
                holder.binding.executePendingBindings();
            }
            // The last item coming into view asks for the next page.
            if (position == items.size() - 1 && rows != null && !noMore) {
                load();
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    private static class Holder extends RecyclerView.ViewHolder {
        final ViewDataBinding binding;

        Holder(View view, ViewDataBinding binding) {
            super(view);
            this.binding = binding;
        }
    }
}
