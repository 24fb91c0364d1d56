/*
 * Base of the favourites and play-history pages: on each resume it reads its films from its
 * store off the main thread and lists them in the store's order (latest first), a poster row
 * each, the first row focused; an empty store shows the no-data page instead. The centre key on
 * a row plays that film (the player resumes it where the play history says it stopped).
 */
package com.quamevan.tv.history;

import android.content.Context;
import android.databinding.ViewDataBinding;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jepack.fc.DataLayoutConverter;
import com.jepack.fc.DataLoader;
import com.jepack.fc.ListControllerDefault;
import com.jepack.fc.ListFragment;
import com.jepack.fc.OnItemSelectedListener;
import com.jepack.fc.TypeInfo;
import com.jepack.fc.model.ListItem;
import com.quamevan.player.BaseFragment;
import com.quamevan.player.common.GlideUtils;
import com.quamevan.tv.R;
import com.quamevan.tv.communal.NoDataFragment;
import com.quamevan.tv.player.PlayUtils;

import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Subclasses supply the page title and the list of films; everything else, loading, the empty
 * page, list building and play on select, lives here.
 */
abstract class FilmStoreFragment4TV extends BaseFragment {
    /**
     * The one load in flight, if any; replaced on each resume and dropped when the view goes.
     */
    private Disposable disposable;

    /**
     * Passed to TextView.setText(int), so it must be a string resource id.
     */
    abstract int getTitle();

    /** The stored films, latest first; runs off the main thread. */
    abstract List<Film> loadFilms(Context context);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_history_list, container, false);
        ((TextView) root.findViewById(R.id.lists_title)).setText(getTitle());
        return root;
    }

    /** The store may have changed while another screen was open (played, un-favoured): reload. */
    @Override
    public void onRestoreSaveStateWhenResume(@Nullable Bundle savedInstanceState) {
        super.onRestoreSaveStateWhenResume(savedInstanceState);
        // Taken on the main thread, where getContext() is available, and handed to the io-thread
        // callable.
        final Context context = getContext().getApplicationContext();
        // A load still running from an earlier resume is dropped, so only the newest result
        // replaces the content.
        if (disposable != null) {
            disposable.dispose();
        }
        disposable = Single.fromCallable(new Callable<List<Film>>() {
            @Override
            public List<Film> call() {
                // Must return a list, possibly empty, never null: RxJava 2 turns a null from
                // fromCallable into an error instead of a value.
                return loadFilms(context);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<Film>>() {
            @Override
            public void accept(List<Film> films) {
                // An empty store shows the no-data page; otherwise a new list fragment is built
                // from these films.
                Fragment content = films.isEmpty() ? NoDataFragment.newInstance(false) : newList(films);
                // Replace swaps out whatever the previous load put in lists_content;
                // commitAllowingStateLoss lets it commit even if the fragment's state was saved
                // before the result arrived.
                getChildFragmentManager().beginTransaction().replace(R.id.lists_content, content).commitAllowingStateLoss();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the pending load keeps accept from touching the child fragment manager after
        // the view is gone.
        if (disposable != null) {
            disposable.dispose();
        }
    }

    private ListFragment newList(final List<Film> films) {
        // All films are handed over at once in initData; loadMore returns null for every page.
        DataLoader loader = new DataLoader() {
            @Nullable
            @Override
            public List<?> initData() {
                return films;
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
        ListControllerDefault controller = new ListControllerDefault(loader, new DataLayoutConverter() {
            @Override
            public ListItem convert(Object row, int position) {
                // Only the row at position 0 is flagged to take focus when first bound.
                return new FilmItem((Film) row, position == 0);
            }
        });
        // Type 0 matches FilmItem's super(0, film), tying each film row to item_lists_film and to
        // this select listener.
        controller.addTypeInfo(new TypeInfo(0, new OnItemSelectedListener() {
            @Override
            public void onSelect(View view, ListItem item, int position) {
                Film film = ((FilmItem) item).getData();
                // stageIndex is passed as stored; it is null when the entry is the film itself.
                PlayUtils.play(view.getContext(), film.filmId, film.stageIndex, null, true, true);
            }
        }, R.layout.item_lists_film));
        // The list fills the whole lists_content container in both directions.
        return ListFragment.newInstance(controller, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /** A stored film as the list shows and plays it; stageIndex is null for the film itself. */
    static class Film {
        final String filmId;
        final Long stageIndex;
        final String name;
        final String info;
        final String image;

        Film(String filmId, Long stageIndex, String name, String info, String image) {
            this.filmId = filmId;
            this.stageIndex = stageIndex;
            this.name = name;
            this.info = info;
            this.image = image;
        }
    }

    private static class FilmItem extends ListItem<Film> {
        /**
         * One-shot flag, cleared on the first bind so that binding the first row again later does
         * not pull focus back to it.
         */
        private boolean focus;

        FilmItem(Film film, boolean focus) {
            super(0, film);
            this.focus = focus;
        }

        @Override
        public void bind(View view, @Nullable ViewDataBinding binding) {
            Film film = getData();
            GlideUtils.loadNotAnimate(view.getContext(), film.image, (ImageView) view.findViewById(R.id.lists_film_image), R.drawable.lists_poster);
            ((TextView) view.findViewById(R.id.lists_film_name)).setText(film.name);
            ((TextView) view.findViewById(R.id.lists_film_info)).setText(film.info);
            // Only the first bind of the first row takes focus; e.g. scrolling away and back
            // rebinds it with focus already false.
            if (focus) {
                focus = false;
                view.requestFocus();
            }
        }
    }
}
