/*
 * Shows a film's details in a data-bound panel beside the player and acts on D-pad center presses
 * over its controls. When the view is created, a background task reads the film record and emits
 * two tagged results in order. The first is the filled TvVideoInfo, which the main thread uses to
 * build the horizontal source list and set the favorite flag. The second is a generated short link
 * and typeface for the imei field. The shared videoInfo object is bound once and then updated in
 * place, while handleKeyEvent dispatches on the focused view's id to resize the player, open the
 * synopsis screen or QR dialogs, toggle the favorite, or pass the press to the source list.
 */
package com.quamevan.tv.player;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Base64;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.quamevan.player.BaseFragment;
import com.quamevan.player.common.BaiduDwz;
import com.quamevan.player.common.DimensUtil;
import com.quamevan.player.common.DisplayUtil;
import com.quamevan.player.common.KotlinBase;
import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.Rc4Helper;
import com.quamevan.player.common.TextUtil;
import com.quamevan.player.common.ToastUtils;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.utils.SettingAttributeUtil;
import com.quamevan.player.common.widget.XItemDecoration;
import com.quamevan.player.download.MyFavoriteDBManager;
import com.quamevan.tv.R;
import com.quamevan.tv.databinding.TvVideoInfoBinding;
import com.quamevan.tv.list.impl.player.SourceDataLayoutConverter;
import com.quamevan.tv.model.player.TvInfoSourceItem;
import com.quamevan.tv.model.player.TvPlayer;
import com.quamevan.tv.model.player.related.TvVideoInfo;
import com.jepack.fc.DataLoader;
import com.jepack.fc.ListControllerDefault;
import com.jepack.fc.ListFragment;
import com.jepack.fc.OnItemSelectedListener;
import com.jepack.fc.TypeInfo;
import com.jepack.fc.model.ListItem;
import com.jepack.fc.util.KeyCodeUtil;
import com.wmshua.player.db.film.FilmDBUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements TvPlayerHandler so the player can route key events here, with isHandling reporting
 * whether focus sits in this panel or on the player wrapper.
 */
public class TvVideoInfoFragment extends BaseFragment implements TvPlayerHandler {
    private TvVideoInfoBinding binding;
    private View rootView;
    /**
     * Created up front and bound in onViewCreated; the loading task fills this same object, so the
     * layout refreshes through its observable fields rather than through a new binding object.
     */
    TvVideoInfo videoInfo = new TvVideoInfo();
    /**
     * Read by the source list's selection listener to find the playing source; it stays null until
     * handleKeyEvent receives a non-center key, showRelated runs, or reset replaces it.
     */
    private TvPlayer tvPlayer;
    /**
     * Held so onDestroyView can stop the loading task and its main-thread callbacks once the view
     * is gone.
     */
    private Disposable disposable;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Kept for the focus lookups in handleKeyEvent and isHandling and for finding the imei
        // text view.
        this.rootView = view;
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        final String filmId = bundle.getString("COMMON_BUNDLE_STR_KEY");
        final String source = bundle.getString("COMMON_BUNDLE_STR_KEY2");
        // getLong yields 0 when the key is absent, which getSourceInfoList treats as no stage and
        // so loads every source.
        final Long stageIndex = bundle.getLong("COMMON_BUNDLE_STR_KEY3");
        // Bound before loading starts so the layout observes the same object the task fills.
        binding.setInfo(videoInfo);
        // Each emitted pair carries a tag in first: 0 for the filled film info, 1 for the link
        // text and typeface; the consumer below branches on that tag.
        disposable = Observable.create(new ObservableOnSubscribe<Pair<Integer, ?>>() {
            @Override
            public void subscribe(ObservableEmitter<Pair<Integer, ?>> emitter) throws Exception {
                // With no film id nothing is emitted, so the panel keeps its empty defaults.
                if (TextUtil.isEmpty(filmId)) {
                    return;
                }
                // Limits the database read to these columns.
                Map<String, Boolean> fields = new HashMap<>();
                fields.put("detail", true);
                fields.put("source", true);
                fields.put("url", true);
                fields.put("source_flag", true);
                fields.put("stage_count", true);
                fields.put("film_id", true);
                fields.put("channel_id", true);
                FilmDBUtil.FilmInfo filmInfo = FilmDBUtil.getVideoInfo(UtilBase.getAppContext(), filmId, fields, source);
                videoInfo.setFilmInfo(filmInfo);
                // Emitted before the slower link work so the details and source list can appear
                // first.
                emitter.onNext(new Pair<>(0, videoInfo));
                // RC4-encrypted film/ip/device tag, turned into a short link shown in the imei field
                String macStr;
                String sdDt = KotlinBase.Companion.getDeviceOnceUUID();
                // The tag joins the real film id, the device IP and a per-device id with
                // underscores; for example, film id 42 gives 42_<ip>_<uuid> before encryption.
                macStr = filmInfo.real_film_id + "_" + SettingAttributeUtil.getIpStr() + "_" + sdDt;
                byte[] data = new Rc4Helper("com.quamevan.player".getBytes()).encrypt(macStr.getBytes());
                // NO_WRAP keeps the Base64 text on one line so it can be appended to a URL path.
                macStr = Base64.encodeToString(data, Base64.NO_WRAP);
                String tarStr;
                // Source flag 1 builds the link on a fixed host, and any other flag appends the
                // tag to the film's own URL; both results are then shortened.
                if (filmInfo.getSourceFlag() == 1) {
                    tarStr = "http://www.sina.com/video/" + macStr;
                    tarStr = BaiduDwz.createShortUrl(tarStr);
                } else {
                    tarStr = filmInfo.url + "/" + macStr;
                    tarStr = BaiduDwz.createShortUrl(tarStr);
                }
                // If shortening yields nothing, falls back to the film URL's domain plus the tag
                // so the field still has text.
                if (TextUtil.isEmpty(tarStr)) {
                    tarStr = TextUtil.pickDomain(filmInfo.url) + "/.../" + macStr;
                }
                // Loaded on the io thread together with the link because reading a font asset is
                // file access; it is applied only to the imei text view.
                Typeface tahomaTypeFace = Typeface.createFromAsset(getContext().getAssets(), "fonts/tahoma_1_08.ttf");
                emitter.onNext(new Pair<Integer, Object>(1, new Pair<>(tarStr, tahomaTypeFace)));
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Pair<Integer, ?>>() {
                    @Override
                    public void accept(Pair<Integer, ?> pair) throws Exception {
                        // Tag 0 builds the source list with the playing source first and reads the
                        // favorite flag from the local favorites database, then flushes pending
                        // bindings so the views update at once.
                        if (pair.first == 0) {
                            TvVideoInfo info = (TvVideoInfo) pair.second;
                            binding.setSourceListFragment(getSourceInfoList(info, source, stageIndex));
                            info.setFragmentManager(getChildFragmentManager());
                            MyFavoriteDBManager myFavoriteDBManager = new MyFavoriteDBManager(getContext());
                            if (myFavoriteDBManager.findFavorite(info.filmId.get()) == null) {
                                info.isFavorite.set(false);
                            } else {
                                info.isFavorite.set(true);
                            }
                            binding.executePendingBindings();
                        } else {
                            // The unchecked cast matches the Pair<String, Typeface> that the task
                            // emits with tag 1.
                            Pair<String, Typeface> linkAndTypeface = (Pair<String, Typeface>) pair.second;
                            TextView textView = rootView.findViewById(R.id.tv_info_imei);
                            textView.setTypeface(linkAndTypeface.second);
                            videoInfo.imei.set(linkAndTypeface.first);
                            binding.executePendingBindings();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Errors from the database read, link building or font load are only
                        // logged, and the panel keeps whatever it already shows.
                        LogUtil.e(throwable);
                    }
                });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflated here so that binding exists before onViewCreated calls setInfo.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_tv_video_info, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Null when onViewCreated returned early because the arguments were missing.
        if (disposable != null) {
            disposable.dispose();
        }
    }

    @Override
    public boolean handleKeyEvent(KeyEvent event, TvPlayer tvPlayer) {
        // Only center-key presses act; any other key records the player and returns false so the
        // caller keeps handling it.
        if (KeyCodeUtil.INSTANCE.isCenterKeyDown(event)) {
            // Searches the whole window, because focus may be on the player wrapper outside this
            // fragment's view.
            View focusedView = rootView.getRootView().findFocus();
            if (focusedView == null) {
                return false;
            }
            switch (focusedView.getId()) {
                case R.id.tv_info_full_screen:
                case R.id.tv_player_wrapper:
                    // Both the full-screen button and the player itself switch to full screen.
                    TvVideoInfoFragment.showFullScreen(tvPlayer);
                    return true;
                case R.id.tv_info_detail:
                    ToastUtils.debugShow("Show more pref!");
                    if (binding.getInfo() != null) {
                        TvVideoSynopsisFragment.show(getActivity(), binding.getInfo().filmId.get(),
                                binding.getInfo().name.get(),
                                binding.getInfo().score.get(),
                                binding.getInfo().region.get(),
                                binding.getInfo().category.get(),
                                binding.getInfo().actor.get(),
                                binding.getInfo().detail.get()
                        );
                    }
                    return true;
                case R.id.tv_info_ur_qr:
                    if (binding.getInfo() != null) {
                        new QRCodeDialog().show(
                                getFragmentManager(),
                                "QR_ENCODE_STR",
                                "QR_ENCODE_STR",
                                binding.getInfo().getUrl(),
                                TextUtil.getString(R.string.scann_source_url_qr_code)

                        );
                    }
                    return true;
                case R.id.tv_info_urge_update:
                    new QRCodeDialog().show(
                            getFragmentManager(),
                            "QR_ENCODE_STR",
                            "QR_ENCODE_URL",
                            "https://assets.example/contact/img_search_no_data_get_mobile.png",
                            TextUtil.getString(R.string.scann_qr_code_to_urge_update)
                    );
                    return true;
                case R.id.tv_info_down_load:
                    new QRCodeDialog().show(
                            getFragmentManager(),
                            "QR_ENCODE_STR",
                            "QR_ENCODE_URL",
                            "https://assets.example/contact/img_search_no_data_get_mobile.png",
                            TextUtil.getString(R.string.scann_qr_code_to_down_load)
                    );
                    return true;
                case R.id.tv_info_favorite:
                    // Consumes the press without toggling when the focused view is not a checkable
                    // button or no movie is selected.
                    if (!(focusedView instanceof CompoundButton) ||
                            tvPlayer.getController() == null ||
                            tvPlayer.getController().selectedMovie.get() == null) {
                        return true;
                    }
                    CompoundButton button = (CompoundButton) focusedView;
                    // Flips the check state and applies it to the bound model, the button and the
                    // stored favorite together so all three agree.
                    boolean before = button.isChecked();
                    boolean now = !before;
                    if (binding.getInfo() != null) {
                        binding.getInfo().isFavorite.set(now);
                    }
                    button.setChecked(now);
                    TvMenuFragment.favorite(now, tvPlayer.getController().selectedMovie.get());
                    return true;
                default:
                    if (binding.getSourceListFragment() != null) {
                        // Any other id is treated as a source list item, and the list controller
                        // decides whether the press is consumed.
                        return binding.getSourceListFragment().getController().onSelected(focusedView);
                    }
                    return false;
            }
        }
        // Stored so the source list listener can compare its items against the playing movie.
        this.tvPlayer = tvPlayer;
        return false;
    }

    @Override
    public boolean isHandling() {
        // Reports handling when focus is inside this panel or on the player wrapper, which lies
        // outside it and is found through the window's root view.
        if (rootView != null && rootView.hasFocus()) {
            return true;
        }
        View focusedView = null;
        if (rootView != null) {
            focusedView = rootView.getRootView().findFocus();
        }
        return (focusedView != null && focusedView.getId() == R.id.tv_player_wrapper);
    }

    @Override
    public void reset() {
        // Replaces the held player with a fresh, empty instance.
        tvPlayer = new TvPlayer();
    }

    @Override
    public void onRestoreSaveStateWhenResume(@Nullable Bundle savedInstanceState) {
        super.onRestoreSaveStateWhenResume(savedInstanceState);
        // Re-reads the favorite flag from the database on resume so the bound checkbox matches the
        // stored state.
        if (binding.getInfo() != null) {
            MyFavoriteDBManager myFavoriteDBManager = new MyFavoriteDBManager(getContext());
            if (myFavoriteDBManager.findFavorite(binding.getInfo().filmId.get()) == null) {
                binding.getInfo().isFavorite.set(false);
            } else {
                binding.getInfo().isFavorite.set(true);
            }
        }
    }

    @Override
    public void show() {

    }

    /**
     * Shows the related panel and sizes the player to the fixed width with a 16:9 height and 17
     * scaled pixels of padding; for example, a width of 960 gives a height of 540.
     */
    public void showRelated(TvPlayer tvPlayer) {
        this.tvPlayer = tvPlayer;
        tvPlayer.getController().setIfShowRelated(View.VISIBLE);
        tvPlayer.getController().playerWidth.set((int) DimensUtil.getDimen(R.dimen.tv_player_player_width));
        tvPlayer.getController().playerHeight.set((int) (DimensUtil.getDimen(R.dimen.tv_player_player_width) * 9f / 16));
        tvPlayer.getController().playerPadding.set((int) (17 * DisplayUtil.getScaleDensity(UtilBase.getAppContext())));
    }

    /**
     * Hides the related panel and makes the player fill its parent with no padding; it is static
     * so key handling can call it with only a player.
     */
    public static void showFullScreen(TvPlayer tvPlayer) {
        tvPlayer.getController().setIfShowRelated(View.GONE);
        tvPlayer.getController().playerWidth.set(ViewGroup.LayoutParams.MATCH_PARENT);
        tvPlayer.getController().playerHeight.set(ViewGroup.LayoutParams.MATCH_PARENT);
        tvPlayer.getController().playerPadding.set(0);
    }

    /**
     * Builds a one-row horizontal list of the film's sources, with the playing source first, and
     * starts playback of the chosen source when an item is selected.
     */
    public ListFragment getSourceInfoList(final TvVideoInfo info, final String source, final Long stageIndex) {
        SourceDataLayoutConverter converter = new SourceDataLayoutConverter(source);
        DataLoader dataLoader = new DataLoader() {

            @Nullable
            @Override
            public List<?> initData() {
                List<FilmDBUtil.SourceInfo> sources;
                // A positive stage index limits results to sources for that stage, while 0 or null
                // loads every source of the film.
                if (stageIndex != null && stageIndex > 0) {
                    sources = FilmDBUtil.getDiffOriginFilmStages(UtilBase.getAppContext(), info.filmId.get(), stageIndex);
                } else {
                    sources = FilmDBUtil.getDiffOriginFilm(UtilBase.getAppContext(), info.filmId.get());
                }
                // Move the currently playing source to the front
                FilmDBUtil.SourceInfo sourceInfo = null;
                // Moves the first entry whose source equals the playing one to index 0, so [a, b,
                // c] with b playing becomes [b, a, c]; the break is needed because the list has
                // just changed.
                for (int i = 0; i < sources.size(); i++) {
                    if (sources.get(i).getFilmMain().getSource().equals(source)) {
                        sourceInfo = sources.get(i);
                        sources.remove(i);
                        sources.add(0, sourceInfo);
                        break;
                    }
                }
                return sources;
            }

            @Nullable
            @Override
            public List<?> loadMore(int page, Object lastItem) {
                // There is no paging, so every source comes from initData.
                return null;
            }

            @Override
            public int getSpanSize() {
                return 1;
            }
        };
        ListControllerDefault itemLc = new ListControllerDefault(dataLoader, converter);
        itemLc.setOrientation(LinearLayoutManager.HORIZONTAL);
        // Spaces items with the divider dimension, while position 0 is given an all-zero special
        // decoration.
        itemLc.setItemDecoration(new XItemDecoration(0, 0, 0, (int) DimensUtil.getDimen((R.dimen.tv_player_related_item_divider)), 0, 0)
                .addSpecialItem(new XItemDecoration.SpecialItem(0, 0, 0, 0, 0), 0));
        itemLc.setItemDivider(0, (int) DimensUtil.getDimen((R.dimen.tv_player_related_item_divider)), (int) DimensUtil.getDimen((R.dimen.tv_player_related_item_divider)));
        itemLc.addTypeInfo(new TypeInfo(0, new OnItemSelectedListener() {
            @Override
            public void onSelect(View view, ListItem item, int position) {
                // Ignores selections until a player is known.
                if (!(item instanceof TvInfoSourceItem) || tvPlayer == null) {
                    return;
                }
                String oriSource = tvPlayer.getController().selectedMovie.get().getSource();
                // Starts playback only when the playing source is unknown or differs from the
                // chosen one.
                if (oriSource == null || !oriSource.equals(((TvInfoSourceItem) item).getData().getFilmMain().getSource())) {
                    TvMenuFragment.play(view.getContext(), ((TvInfoSourceItem) item).getData(), true);
                }
            }
        }, R.layout.item_tv_info_source));
        ListFragment fragment = ListFragment.newInstance(itemLc, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Keeps focus on the last item instead of letting it move past the end of the list.
        fragment.setStopFocusNextAtEnd(true);
        int padding = (int) DimensUtil.getDimen(R.dimen.margin_5);
        fragment.setPadding(padding, padding, padding, padding);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }
}
