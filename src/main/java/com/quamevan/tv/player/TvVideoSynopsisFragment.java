/*
 * Shows a film's synopsis on its own screen. The static show method packs the film id and text
 * fields into a bundle and starts the synopsis activity; onViewCreated then reads them back into a
 * fresh TvVideoInfo and binds it, adding the hot-index label to the score.
 */
package com.quamevan.tv.player;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quamevan.player.BaseFragment;
import com.quamevan.player.common.TextUtil;
import com.quamevan.player.common.UtilBase;
import com.quamevan.tv.R;
import com.quamevan.tv.databinding.TvVideoSynopsisBinding;
import com.quamevan.tv.model.player.related.TvVideoInfo;

public class TvVideoSynopsisFragment extends BaseFragment {
    private TvVideoSynopsisBinding binding;
    private String filmId;

    /**
     * These bundle keys must match the ones read in onViewCreated.
     */
    public static void show(Context context, String filmId, String videoName, String videoScore, String videoRegion, String videoCategory, String videoActor, String videoDetail) {
        Bundle bundle = new Bundle();
        bundle.putString("filmId", filmId);
        bundle.putString("videoName", videoName);
        bundle.putString("videoScore", videoScore);
        bundle.putString("videoRegion", videoRegion);
        bundle.putString("videoCategory", videoCategory);
        bundle.putString("videoActor", videoActor);
        bundle.putString("videoDetail", videoDetail);
        UtilBase.startActivity(context, UtilBase.getTvVideoSynopsisActivity(), bundle, true);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated here so that binding is ready when onViewCreated calls setInfo.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_tv_video_synopsis, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        // With no arguments nothing is bound, and the layout shows its defaults.
        if (bundle == null) {
            return;
        }
        filmId = bundle.getString("filmId");
        TvVideoInfo info = new TvVideoInfo();
        info.name.set(bundle.getString("videoName"));
        String videoScore = bundle.getString("videoScore");
        // Adds the hot-index label only when the score is non-empty and does not already contain
        // it, so an already labelled score is kept as is; for example, 8.5 becomes the label
        // followed by 8.5.
        if (!TextUtil.isEmpty(videoScore) && !videoScore.contains(TextUtil.getString(R.string.hot_showing_index))) {
            videoScore = TextUtil.getString(R.string.hot_showing_index) + videoScore;
        }
        info.score.set(videoScore);
        info.region.set(bundle.getString("videoRegion"));
        info.category.set(bundle.getString("videoCategory"));
        info.actor.set(bundle.getString("videoActor"));
        info.detail.set(bundle.getString("videoDetail"));
        binding.setInfo(info);
    }
}
