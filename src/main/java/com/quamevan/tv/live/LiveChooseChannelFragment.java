/*
 * Live channel chooser: the categories of the live list on the left, the channels of the chosen
 * category on the right (BindingChooseCha places both lists). The loading view shows until the
 * list is there; the tips show when there is no channel to offer. The category of the current
 * channel opens first with that channel selected. Choosing a channel hands its id back to the
 * live screen as the activity result and closes the chooser.
 */
package com.quamevan.tv.live;

import android.app.Activity;
import android.content.Intent;
import android.databinding.ViewDataBinding;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jepack.fc.DataLayoutConverter;
import com.jepack.fc.DataLoader;
import com.jepack.fc.ListControllerDefault;
import com.jepack.fc.ListFragment;
import com.jepack.fc.OnItemSelectedListener;
import com.jepack.fc.TypeInfo;
import com.jepack.fc.model.ListItem;
import com.quamevan.player.BaseFragment;
import com.quamevan.player.common.live.SyncLiveChannel;
import com.quamevan.player.common.live.SyncLiveChannel.LiveCategory;
import com.quamevan.player.common.live.SyncLiveChannel.LiveChannel;
import com.quamevan.tv.R;
import com.quamevan.tv.databinding.BindingChooseCha;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class LiveChooseChannelFragment extends BaseFragment {
    static final String KEY_CHANNEL_ID = "currentChannelId";

    private BindingChooseCha binding;
    private Disposable disposable;
    private String currentChannelId;
    private LiveChannel currentChannel;
    /** The current channel's item takes the focus once, when it is first shown. */
    private boolean currentFocused;

    public static LiveChooseChannelFragment instance(String channelId) {
        LiveChooseChannelFragment fragment = new LiveChooseChannelFragment();
        Bundle args = new Bundle();
        args.putString(KEY_CHANNEL_ID, channelId);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = BindingChooseCha.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        currentChannelId = getArguments().getString(KEY_CHANNEL_ID);
        disposable = SyncLiveChannel.getChannels().observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<LiveCategory>>() {
                    @Override
                    public void accept(List<LiveCategory> categories) {
                        showCategories(categories);
                    }
                });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        disposable.dispose();
    }

    /**
     * Back: from the channel list the focus goes back to the categories and the chooser stays;
     * anywhere else the chooser closes. The key is always used up.
     */
    public boolean exit() {
        View focused = getView() == null ? null : getView().findFocus();
        for (View v = focused; v != null && v != getView(); v = (View) v.getParent()) {
            if (v == binding.flChooseChannels) {
                binding.flChooseCategorys.requestFocus();
                return true;
            }
        }
        finish();
        return true;
    }

    private void showCategories(final List<LiveCategory> categories) {
        binding.liveChooseChannelLoading.setVisibility(View.GONE);
        if (categories.isEmpty()) {
            binding.tvTips.setVisibility(View.VISIBLE);
            return;
        }
        LiveCategory shown = categories.get(0);
        currentChannel = SyncLiveChannel.findChannel(categories, currentChannelId);
        for (LiveCategory category : categories) {
            if (category.channels.contains(currentChannel)) {
                shown = category;
            }
        }
        binding.setFragmentManager(getChildFragmentManager());
        binding.setChoCategoryFragment(newList(categories, shown, new OnItemSelectedListener() {
            @Override
            public void onSelect(View view, ListItem item, int position) {
                showChannels((LiveCategory) item.getData());
            }
        }));
        showChannels(shown);
    }

    private void showChannels(LiveCategory category) {
        binding.tvTips.setVisibility(category.channels.isEmpty() ? View.VISIBLE : View.GONE);
        binding.setChoChannelFragment(newList(category.channels, currentChannel, new OnItemSelectedListener() {
            @Override
            public void onSelect(View view, ListItem item, int position) {
                Activity activity = getActivity();
                activity.setResult(Activity.RESULT_OK, new Intent().putExtra(KEY_CHANNEL_ID, ((LiveChannel) item.getData()).id));
                activity.finish();
            }
        }));
    }

    /**
     * A list of names, one per row; the row of selected is scrolled to, marked, and focused the
     * first time.
     */
    private ListFragment newList(final List<?> rows, final Object selected, OnItemSelectedListener listener) {
        final ListFragment[] fragment = new ListFragment[1];
        DataLoader loader = new DataLoader() {
            @Nullable
            @Override
            public List<?> initData() {
                return rows;
            }

            @Nullable
            @Override
            public List<?> loadMore(int page, Object lastItem) {
                return null;
            }

            @Override
            public int getSpanSize() {
                return 1;
            }
        };
        DataLayoutConverter converter = new DataLayoutConverter() {
            @Override
            public ListItem convert(Object row, int position) {
                if (row == selected && fragment[0].getView() != null) {
                    ((RecyclerView) fragment[0].getView()).scrollToPosition(position);
                }
                return new NameItem(row, row == selected);
            }
        };
        ListControllerDefault controller = new ListControllerDefault(loader, converter);
        controller.addTypeInfo(new TypeInfo(0, listener, R.layout.item_lists_name));
        fragment[0] = ListFragment.newInstance(controller, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return fragment[0];
    }

    private class NameItem extends ListItem<Object> {
        private final boolean selected;

        NameItem(Object data, boolean selected) {
            super(0, data);
            this.selected = selected;
        }

        @Override
        public void bind(final View view, @Nullable ViewDataBinding binding) {
            Object data = getData();
            ((TextView) view).setText(data instanceof LiveChannel ? ((LiveChannel) data).name : ((LiveCategory) data).name);
            view.setSelected(selected);
            // Without a current channel the first channel takes the focus.
            if (data instanceof LiveChannel && !currentFocused && (selected || currentChannel == null)) {
                currentFocused = true;
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        view.requestFocus();
                    }
                });
            }
        }
    }
}
