/*
 * One source of the playing film in the info panel's source list (layout item_tv_info_source):
 * the source site's name with its mark, and the episode name when a stage plays. The source that
 * plays is shown activated.
 */
package com.quamevan.tv.model.player;

import android.databinding.ViewDataBinding;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.jepack.fc.model.ListItem;
import com.quamevan.player.common.VideoUtil;
import com.quamevan.tv.R;
import com.wmshua.player.db.film.FilmDBUtil;

public class TvInfoSourceItem extends ListItem<FilmDBUtil.SourceInfo> {
    private final boolean playing;

    public TvInfoSourceItem(FilmDBUtil.SourceInfo info, boolean playing) {
        super(0, info);
        this.playing = playing;
    }

    @Override
    public void bind(View view, @Nullable ViewDataBinding binding) {
        view.setActivated(playing);
        String source = getData().getFilmMain().getSource();
        TextView name = view.findViewById(R.id.tv_info_source_name);
        name.setText(source);
        int size = name.getLineHeight() / 2;
        Drawable mark = VideoUtil.getOriginDrawable(source);
        mark.setBounds(0, 0, size, size);
        name.setCompoundDrawables(mark, null, null, null);
        TextView stage = view.findViewById(R.id.tv_info_source_stage);
        stage.setText(getData().getFilmStage() == null ? null : getData().getFilmStage().getName());
    }
}
