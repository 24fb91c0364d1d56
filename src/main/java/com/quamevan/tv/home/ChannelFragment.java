/*
 * Builds the home channel screen from the film database. onCreateView inflates the data-bound
 * layout first, and onViewCreated then reads the channel tabs on an io thread. For each channel it
 * builds a horizontal ListFragment and a category list with size 12, and it packs them into a
 * HomeChannel. On the main thread it hands that HomeChannel and the child fragment manager to the
 * binding. The load subscription is kept so it can be disposed in onDestroyView.
 */
package com.quamevan.tv.home;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quamevan.player.BaseFragment;
import com.quamevan.tv.R;
import com.quamevan.tv.databinding.TvChannelFgBinding;
import com.quamevan.tv.list.impl.channel.ChannelSpanSizeLookUp;
import com.quamevan.tv.list.impl.channel.DataLayoutConverterChannel;
import com.quamevan.tv.list.impl.channel.OnItemSelectedListenerChannel;
import com.quamevan.tv.model.home.HomeChannel;
import com.jepack.fc.DataLoader;
import com.jepack.fc.ListControllerDefault;
import com.jepack.fc.ListFragment;
import com.jepack.fc.TypeInfo;
import com.jepack.fc.util.AutoLayoutManager;
import com.wmshua.player.db.film.FilmDBUtil;
import com.wmshua.player.db.film.bean.Category;
import com.wmshua.player.db.film.bean.Channel;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class ChannelFragment extends BaseFragment {
    /**
     * Created in onCreateView and used later by the main-thread consumer in onViewCreated, so the
     * binding must exist before data arrives.
     */
    private TvChannelFgBinding binding;
    /**
     * Holds the database load subscription so it can be cut off when the view goes away.
     */
    private Disposable disposable;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        disposable = Observable.create(new ObservableOnSubscribe<HomeChannel>() {
                    @Override
                    public void subscribe(ObservableEmitter<HomeChannel> e) throws Exception {
                        HomeChannel homeChannel = new HomeChannel();
                        List<ListFragment> channelCategoryFragments = new ArrayList<>();
                        List<List<Category>> categories = new ArrayList<>();
                        List<Channel> channels = FilmDBUtil.getChannelTabs(getContext());
                        // Both lists are filled in the same loop, so entry i of the fragment list
                        // and of the category list belong to channel i.
                        for (Channel channel : channels) {
                            channelCategoryFragments.add(getChannelListFragment(channel));
                            categories.add(getCategories(channel, 12));
                        }

                        // The channel list is read a second time here. Pairing it with the lists
                        // built above relies on both reads returning the same channels in the same
                        // order.
                        homeChannel.setChannels(FilmDBUtil.getChannelTabs(getContext()), channelCategoryFragments, categories);
                        e.onNext(homeChannel);
                    }
                })
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<HomeChannel>() {
            @Override
            public void accept(HomeChannel homeChannel) throws Exception {
                // Runs on the main thread, so the bound views are updated on the UI thread.
                binding.setHomeChannel(homeChannel);
                binding.setFragmentManager(getChildFragmentManager());
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Disposing stops a database load that is still pending from calling into a binding whose
        // view is gone.
        disposable.dispose();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned root itself.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_channel, container, false);
        return binding.getRoot();
    }

    /**
     * Builds one horizontal list for a single channel. Its DataLoader reloads the channel's
     * categories with size 12 when the list initializes, separately from the list built in
     * onViewCreated. loadMore always returns null, and the span size is taken from the shared
     * ChannelSpanSizeLookUp.
     */
    public ListFragment getChannelListFragment(final Channel channel) {
        DataLayoutConverterChannel converter = new DataLayoutConverterChannel();

        final ChannelSpanSizeLookUp channelSpanSizeLookUp = new ChannelSpanSizeLookUp();
        DataLoader dataLoader = new DataLoader() {
            @Nullable
            @Override
            public List<?> initData() {
                return getCategories(channel, 12);
            }

            @Override
            public int getSpanSize() {
                return channelSpanSizeLookUp.getTotalSpanSize();
            }

            @Nullable
            @Override
            public List<?> loadMore(int page, Object lastItem) {
                return null;
            }
        };
        ListControllerDefault listController = new ListControllerDefault(dataLoader, converter);
        listController.setOrientation(LinearLayoutManager.HORIZONTAL);
        int margin = (int) getContext().getResources().getDimension(R.dimen.home_card_common_margin);
        // home_card_common_margin is read as a float dimension and truncated to whole pixels
        // before being used as the divider spacing.
        listController.setItemDivider(0, margin, margin);
        // Registers two item types, 0 with the big button layout and 1 with the normal button
        // layout. Each type gets its own OnItemSelectedListenerChannel instance.
        listController.addTypeInfo(new TypeInfo(0,
                new OnItemSelectedListenerChannel(),
                R.layout.item_channel_category_big_button));
        listController.addTypeInfo(new TypeInfo(1,
                new OnItemSelectedListenerChannel(),
                R.layout.item_channel_category_button));
        listController.setSpanSizeLookup(channelSpanSizeLookUp);
        // The layout manager reads its span count, span lookup and orientation back from the
        // controller, so these lines must come after the controller's setters above.
        AutoLayoutManager layoutManager = new AutoLayoutManager(getContext(), listController.getSpanSize());
        layoutManager.setSpanSizeLookup(listController.getSpanSizeLookup());
        layoutManager.setOrientation(listController.getOrientation());
        listController.setLayoutManager(layoutManager);

        // The list wraps its content in width and fills its parent in height. The padding and clip
        // settings below let items draw up to and past its edges.
        ListFragment listFragment = ListFragment.newInstance(listController, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        listFragment.setPadding(0, 0, 0, 0);
        listFragment.setClip(false, false);

        return listFragment;
    }

    /**
     * FilmDBUtil returns an untyped list, so only elements that are Category instances are copied,
     * in their original order. An empty result yields an empty list.
     */
    private List<Category> getCategories(Channel channel, int size) {
        List<?> categories;
        categories = FilmDBUtil.getCategories(getContext(), channel.getId(), size);


        List<Category> data = new ArrayList<>();
        for (Object category : categories) {
            if (category instanceof Category) {
                data.add((Category) category);
            }
        }

        return data;
    }

}
