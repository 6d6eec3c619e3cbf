/*
 * Computes the average progress of active downloads from MainHelper's shared downloading list. It
 * writes that average, plus DownloadManager's running and total counts, into MainHelper's text
 * views. A single lazily built instance is shared through getInstance.
 */
package com.VelriTix.music.utilities;

import android.content.Context;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.VelriTix.music.R;
import com.VelriTix.music.managers.DownloadManager;
import com.VelriTix.music.singletons.MainHelper;

public class DownloadsHelper {

    private static DownloadsHelper sDownloadsHelper = null;

    /**
     * synchronized so two threads calling it for the first time at once cannot each build an
     * instance.
     */
    public static synchronized DownloadsHelper getInstance() {
        if (sDownloadsHelper == null) {
            sDownloadsHelper = new DownloadsHelper();
        }
        return sDownloadsHelper;
    }

    public ConstraintLayout downloadBar;


    /**
     * Averages progress over items whose status is not Completed, Canceled, Downloaded or On
     * Queue, so Downloading, Paused and any other label count; every item's status must be
     * non-null. Example: progresses 40 and 81 give 121 / 2 = 60, since integer division truncates.
     */
    public int getTotalDownloadProgress(Context context) {
        int currentProgress = 0;
        int count = 0;
        for (int i = 0; i < MainHelper.getInstance().downloadingItemArrayList.size(); i++) {
            if (!MainHelper.getInstance().downloadingItemArrayList.get(i).getStatus().equals(Constants.ITEM_DOWNLOADING_STATUS_CODE_0)
                    && !MainHelper.getInstance().downloadingItemArrayList.get(i).getStatus().equals(Constants.ITEM_DOWNLOADING_STATUS_CODE_2)
                    && !MainHelper.getInstance().downloadingItemArrayList.get(i).getStatus().equals(Constants.ITEM_DOWNLOADING_STATUS_CODE_4)
                    && !MainHelper.getInstance().downloadingItemArrayList.get(i).getStatus().equals(Constants.ITEM_DOWNLOADING_STATUS_CODE_5)) {
                currentProgress = currentProgress + MainHelper.getInstance().downloadingItemArrayList.get(i).getProgress();
                count++;
            }
        }
        String percentStr = "0%";

        try {
            // With count 0 the division throws ArithmeticException, which is caught so the label
            // keeps "0%".
            percentStr = (currentProgress / count) + "%";

        } catch (ArithmeticException e) {
            e.printStackTrace();
        }

        MainHelper.getInstance().downloadPercentTxt.setText(percentStr);

        MainHelper.getInstance().downloadCountTxt.setText(context.getString(R.string.downloading)
                + " " + context.getString(R.string.song) + " "
                + DownloadManager.downladingCount + "/" + DownloadManager.totalDownloadingSongList.size());

        // No active downloads means no progress
        return count == 0 ? 0 : currentProgress / count;
    }
}
