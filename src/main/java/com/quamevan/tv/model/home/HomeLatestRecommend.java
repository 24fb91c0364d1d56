/*
 * The latest-played film as the first button of the home button list: its label follows the
 * film name, which the home screen refreshes from the play history on every resume, and
 * selecting it plays that film again.
 */
package com.quamevan.tv.model.home;

import android.content.Context;
import android.databinding.Observable;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.TextView;

import com.jepack.fc.model.ListItem;
import com.quamevan.tv.R;
import com.quamevan.tv.player.PlayUtils;

public class HomeLatestRecommend extends ListItem<Object> {
    /** The film's name, null while there is no play history. */
    public final ObservableField<String> name = new ObservableField<>();
    private String filmId;
    private Long stageIndex;
    private Long stageId;
    private TextView label;

    public HomeLatestRecommend() {
        super(TvHomeDataBindingAdapter.TYPE_LATEST, null);
        name.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                showName();
            }
        });
    }

    /** Sets the film to offer; a null filmId means there is none. Call on the main thread. */
    public void setFilm(String filmId, String filmName, Long stageIndex, Long stageId) {
        this.filmId = filmId;
        this.stageIndex = stageIndex;
        this.stageId = stageId;
        name.set(filmId == null ? null : filmName);
    }

    /** Plays the film; false when there is none. */
    public boolean play(Context context) {
        if (filmId == null) {
            return false;
        }
        PlayUtils.play(context, filmId, stageIndex, stageId, true, true);
        return true;
    }

    @Override
    public void bind(View view, ViewDataBinding binding) {
        label = (TextView) view;
        showName();
    }

    private void showName() {
        if (label != null) {
            String film = name.get();
            label.setText(film == null ? label.getContext().getString(R.string.home_no_history)
                    : label.getContext().getString(R.string.home_latest_play, film));
        }
    }
}
