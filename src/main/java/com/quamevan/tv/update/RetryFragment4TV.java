package com.quamevan.tv.update;

import android.os.Bundle;
import android.view.View;

import com.quamevan.player.updatedb.RetryFragment;
import com.quamevan.tv.R;

/**
 * The retry dialog of the TV start screen: RetryFragment with the focus on its retry button, so
 * the remote's centre key retries at once and left/right reach the cancel button.
 */
public class RetryFragment4TV extends RetryFragment {
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.txt_retry).requestFocus();
    }
}
