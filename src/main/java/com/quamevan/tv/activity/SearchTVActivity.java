/*
 * The search screen: an on-screen keyboard (letters, digits, delete) builds the search text, and
 * the films of the film database whose names contain it are listed beside it; NoDataFragment
 * shows when none does. Choosing a film plays it.
 */
package com.quamevan.tv.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jepack.fc.ListControllerDefault;
import com.jepack.fc.ListFragment;
import com.jepack.fc.OnItemSelectedListener;
import com.jepack.fc.TypeInfo;
import com.jepack.fc.model.ListItem;
import com.jepack.fc.util.AutoLayoutManager;
import com.quamevan.player.activity.BaseActivity;
import com.quamevan.player.common.LogUtil;
import com.quamevan.tv.R;
import com.quamevan.tv.communal.NoDataFragment;
import com.quamevan.tv.model.OnePageLoader;
import com.quamevan.tv.model.TextItem;
import com.quamevan.tv.player.PlayUtils;
import com.wmshua.player.db.film.FilmDBUtil;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Both the keyboard and the result list are ListFragments fed by OnePageLoaders; the item type
 * picks the click action.
 */
public class SearchTVActivity extends BaseActivity {
    private static final int TYPE_KEY = 0;
    private static final int TYPE_DELETE = 1;
    private static final int TYPE_FILM = 2;
    /**
     * The keyboard loader reports this span size, and the layout manager takes the controller's.
     * The 37 keys (26 letters, 10 digits, delete) laid out six to a row make six full rows, with
     * delete alone on a seventh.
     */
    private static final int KEY_COLUMNS = 6;
    /**
     * Passed to FilmDBUtil.searchFilms with every query.
     */
    private static final int LIMIT = 50;

    /**
     * The only store of the typed text; each key edits it and then calls search, which derives
     * both the shown text and the query from it.
     */
    private final StringBuilder text = new StringBuilder();
    private TextView textView;
    /**
     * The pending database query, disposed before each new one and in onDestroy.
     */
    private Disposable searching;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_tv);
        textView = findViewById(R.id.search_text);
        final List<Object> keys = new ArrayList<>();
        for (char c : "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".toCharArray()) {
            // Each letter or digit key carries its char as data; the TYPE_KEY listener casts it
            // back.
            keys.add(new TextItem(TYPE_KEY, c, String.valueOf(c)));
        }
        // The delete key has null data; it is told apart by its type, not its data.
        keys.add(new TextItem(TYPE_DELETE, null, getString(R.string.search_delete)));
        ListControllerDefault keyboard = new ListControllerDefault(new OnePageLoader() {
            @Override
            public List<?> initData() {
                return keys;
            }

            @Override
            public int getSpanSize() {
                return KEY_COLUMNS;
            }
        }, (row, position) -> (ListItem) row);
        keyboard.addTypeInfo(new TypeInfo(TYPE_KEY, (view, item, position) -> {
            // Unboxes the char stored when the keys were built.
            text.append((char) item.getData());
            search();
        }, R.layout.item_search_key));
        keyboard.addTypeInfo(new TypeInfo(TYPE_DELETE, (view, item, position) -> {
            // Delete on empty text does nothing and starts no search.
            if (text.length() > 0) {
                text.setLength(text.length() - 1);
                search();
            }
        }, R.layout.item_search_key));
        keyboard.setLayoutManager(new AutoLayoutManager(this, keyboard.getSpanSize()));
        // Uses replace, not add, so a keyboard fragment restored after recreation is swapped out
        // rather than doubled.
        getSupportFragmentManager().beginTransaction().replace(R.id.search_keyboard, ListFragment.newInstance(keyboard,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)).commit();
    }

    /** Shows the films matching the current text (nothing while it is empty). */
    private void search() {
        final String query = text.toString();
        textView.setText(query);
        // Drops the earlier query so only the newest text's result arrives: typing A then B
        // quickly shows the results for "AB", never a late "A" list.
        if (searching != null) {
            searching.dispose();
        }
        // Once the last character is deleted, the results fragment is removed and no query runs.
        if (query.isEmpty()) {
            Fragment results = getSupportFragmentManager().findFragmentById(R.id.search_results);
            if (results != null) {
                getSupportFragmentManager().beginTransaction().remove(results).commitAllowingStateLoss();
            }
            return;
        }
        // The query runs on the io scheduler and its result comes back on the main thread for the
        // fragment transaction. An empty list shows NoDataFragment, and an error is only logged,
        // leaving the previous results on screen. commitAllowingStateLoss lets a result that lands
        // after the state is saved commit without throwing.
        searching = Single.fromCallable(() -> FilmDBUtil.searchFilms(getApplicationContext(), query, LIMIT))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(films -> getSupportFragmentManager().beginTransaction().replace(R.id.search_results,
                        films.isEmpty() ? NoDataFragment.newInstance(false) : resultList(films)).commitAllowingStateLoss(),
                        t -> LogUtil.e(t));
    }

    /**
     * Each FilmInfo becomes a TextItem with film_id as its data and name as its label; selecting
     * one passes that film_id to PlayUtils.play.
     */
    private Fragment resultList(final List<FilmDBUtil.FilmInfo> films) {
        ListControllerDefault controller = new ListControllerDefault(new OnePageLoader() {
            @Override
            public List<?> initData() {
                return films;
            }
        }, (row, position) -> new TextItem(TYPE_FILM, ((FilmDBUtil.FilmInfo) row).film_id, ((FilmDBUtil.FilmInfo) row).name));
        OnItemSelectedListener play = (view, item, position) ->
                PlayUtils.play(view.getContext(), (String) item.getData(), null, null, true, true);
        controller.addTypeInfo(new TypeInfo(TYPE_FILM, play, R.layout.item_text_row));
        return ListFragment.newInstance(controller, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Keeps a query finishing after destruction from committing a fragment into this activity.
        if (searching != null) {
            searching.dispose();
        }
    }
}
