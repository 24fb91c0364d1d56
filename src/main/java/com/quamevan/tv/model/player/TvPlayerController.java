/*
 * View-model of the player: the movie selected, its quality, the head/tail skip positions from
 * the page parser, the start position, the address shown while it is looked up, and the
 * player's layout (full screen, or small with the related info panel shown).
 */
package com.quamevan.tv.model.player;

import android.databinding.ObservableField;
import android.databinding.ObservableInt;
import android.databinding.ObservableLong;
import android.view.View;
import android.view.ViewGroup;

import com.quamevan.tv.model.Movie;

public class TvPlayerController {
    public final ObservableField<Movie> selectedMovie = new ObservableField<>();
    public final ObservableField<String> quality = new ObservableField<>();
    /** The address being looked up, shown while ifShowAddress is VISIBLE. */
    public final ObservableField<String> video_url = new ObservableField<>("");
    public final ObservableInt ifShowAddress = new ObservableInt(View.GONE);
    /** Where playback starts, in ms. */
    public final ObservableLong initPosition = new ObservableLong();
    public final ObservableInt ifShowRelated = new ObservableInt(View.GONE);
    public final ObservableInt playerWidth = new ObservableInt(ViewGroup.LayoutParams.MATCH_PARENT);
    public final ObservableInt playerHeight = new ObservableInt(ViewGroup.LayoutParams.MATCH_PARENT);
    public final ObservableInt playerPadding = new ObservableInt();
    private Long heads;
    private Long tails;

    /** A new movie drops the previous one's head and tail. */
    public void setSelectedMovie(Movie movie) {
        heads = null;
        tails = null;
        selectedMovie.set(movie);
    }

    public void setQuality(String quality) {
        this.quality.set(quality);
    }

    public void setHeads(Long heads) {
        this.heads = heads;
    }

    public void setTails(Long tails) {
        this.tails = tails;
    }

    /** End of the opening in ms; 0 when unknown. */
    public Long getHeadPos() {
        return heads == null ? 0L : heads;
    }

    /** Start of the ending in ms; null when unknown. */
    public Long getTailPos() {
        return tails;
    }

    public void setIfShowRelated(int visibility) {
        ifShowRelated.set(visibility);
    }
}
