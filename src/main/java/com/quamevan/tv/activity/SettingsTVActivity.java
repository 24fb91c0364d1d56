/*
 * The settings screen: the storage location (one row per storage volume, the current one marked;
 * choosing one runs the disk-speed check and a volume that passes becomes the cache location),
 * clearing the cache, the decoding choice and the about dialog.
 */
package com.quamevan.tv.activity;

import android.os.Bundle;
import android.view.ViewGroup;

import com.jepack.fc.ListControllerDefault;
import com.jepack.fc.ListFragment;
import com.jepack.fc.TypeInfo;
import com.jepack.fc.model.ListItem;
import com.quamevan.player.activity.BaseActivity;
import com.quamevan.player.common.download.CacheSettingUtil;
import com.quamevan.player.common.download.SettingStorage;
import com.quamevan.player.common.utils.SettingAttributeUtil;
import com.quamevan.player.common.widget.PlayCodingDialogFragment;
import com.quamevan.tv.R;
import com.quamevan.tv.home.AboutMeFragment4TV;
import com.quamevan.tv.home.CheckIOSpeedFragment;
import com.quamevan.tv.home.ClearCacheDialogFragment;
import com.quamevan.tv.model.OnePageLoader;
import com.quamevan.tv.model.TextItem;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * All rows share type 0; onChoose tells them apart by their data: a String disk path, or one of
 * the Integer constants below.
 */
public class SettingsTVActivity extends BaseActivity {
    /**
     * These are stored boxed in the rows and matched with equals; their values need only differ
     * from each other.
     */
    private static final int CLEAR_CACHE = 1;
    private static final int PLAY_CODING = 2;
    private static final int ABOUT = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_tv);
        showSettings();
    }

    /** (Re)builds the list, so its labels show the current choices. */
    private void showSettings() {
        final List<Object> rows = new ArrayList<>();
        // A disk is marked current only when its string equals this stored path exactly.
        String current = CacheSettingUtil.getStoragePathInSP2(this).mDiskPath;
        for (String disk : new CacheSettingUtil(this).getListPath()) {
            rows.add(new TextItem(0, disk, getString(disk.equals(current) ? R.string.settings_storage_current
                    : R.string.settings_storage, disk)));
        }
        rows.add(new TextItem(0, CLEAR_CACHE, getString(R.string.settings_clear_cache)));
        // A media codec value of 1 shows the hard decoding label; any other value shows soft.
        rows.add(new TextItem(0, PLAY_CODING, getString(R.string.settings_play_coding, getString(
                SettingAttributeUtil.getMediaCodec() == 1 ? R.string.settings_coding_hard : R.string.settings_coding_soft))));
        rows.add(new TextItem(0, ABOUT, getString(R.string.settings_about)));
        ListControllerDefault controller = new ListControllerDefault(new OnePageLoader() {
            @Override
            public List<?> initData() {
                return rows;
            }
        }, (row, position) -> (ListItem) row);
        // One TypeInfo serves every row, and onChoose dispatches on the row's data.
        controller.addTypeInfo(new TypeInfo(0, (view, item, position) -> onChoose(item.getData()), R.layout.item_text_row));
        // replace swaps out the previous list on each rebuild. commitAllowingStateLoss is used
        // because rebuilds also come from the event-bus and dialog callbacks, which may run after
        // the state is saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.settings_list, ListFragment.newInstance(controller,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)).commitAllowingStateLoss();
    }

    /**
     * Any non-String data other than CLEAR_CACHE and PLAY_CODING falls through to the about
     * dialog.
     */
    private void onChoose(Object choice) {
        if (choice instanceof String) {
            // The dialog subscribes to the check's progress when it is created, so it is shown
            // before the check starts.
            CheckIOSpeedFragment check = new CheckIOSpeedFragment();
            check.setCheckPath((String) choice);
            check.show(getSupportFragmentManager(), "check_iospeed");
            // show alone only schedules the transaction; running it now creates the dialog before
            // the check starts.
            getSupportFragmentManager().executePendingTransactions();
            // The result comes back as a SettingStorage event, handled in onStorageChecked.
            SettingStorage.checkIOSpeed((String) choice);
        } else if (choice.equals(CLEAR_CACHE)) {
            new ClearCacheDialogFragment().show(getSupportFragmentManager(), "clear_cache");
        } else if (choice.equals(PLAY_CODING)) {
            PlayCodingDialogFragment coding = new PlayCodingDialogFragment();
            // The change listener rebuilds the list so the decoding label shows the new choice;
            // the type it passes is not used.
            coding.setNotifyUiAfterChangeLinstener(type -> showSettings());
            coding.show(getSupportFragmentManager(), "play_coding");
        } else {
            new AboutMeFragment4TV().show(getSupportFragmentManager(), "about");
        }
    }

    /** A volume that passed the disk-speed check becomes the cache location. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStorageChecked(SettingStorage message) {
        // Only messages of type 1705 are acted on; any other type is ignored.
        if (message.mMsgType == 1705) {
            String disk = (String) message.mMsgData;
            // Saves both the full path derived from the disk and the disk itself, then rebuilds
            // the list so the current mark moves to this disk.
            new CacheSettingUtil(this).setPathForCache(this, CacheSettingUtil.convertDisk2FullPath(disk), disk);
            showSettings();
        }
    }
}
