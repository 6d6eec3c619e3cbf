/*
 * Shows download items with a name, a percent, a tinted progress bar and controls chosen by each
 * item's status string. The pause, resume and cancel buttons set the item's status, update the
 * holder in place and call PRDownloader with the item's id. Cancel also updates shared state:
 * MainHelper's downloadingItemArrayList, numberOfItemsDownloading and isThereADownload, and for
 * queued items the DownloadManager lists. For items that are not Completed, the row is removed
 * after a 3000 ms delay. The notAvailable view is hidden when addItem receives rows and shown when
 * a removal leaves none. Passed-in lists are shown in reverse order.
 */
package com.VelriTix.music.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.VelriTix.music.R;
import com.VelriTix.music.managers.DownloadManager;
import com.VelriTix.music.managers.PopupManager;
import com.VelriTix.music.models.DownloadingItem;
import com.VelriTix.music.singletons.MainHelper;
import com.VelriTix.music.utilities.Utility;
import com.downloader.PRDownloader;

import java.util.ArrayList;
import java.util.Collections;

public class ListDownloadingItemsAdapter extends RecyclerView.Adapter<ListDownloadingItemsAdapter.ViewHolder> {

    private final Context context;
    /**
     * filterList replaces this field with the caller's own list, so after that call the adapter
     * and the caller share one list.
     */
    private ArrayList<DownloadingItem> dataset = new ArrayList<>();
    /**
     * Empty-state view; only addItem hides it and only the removeItem methods show it.
     */
    private final TextView notAvailable;

    public ListDownloadingItemsAdapter(Context context, TextView notAvailable) {
        this.notAvailable = notAvailable;
        this.context = context;
    }

    /**
     * Finds every child view once per row view, so binding does no lookups.
     */
    static class ViewHolder extends RecyclerView.ViewHolder{
        private final View downloadingItemBtn;
        private final TextView nombreDownloadingItemTextView;
        private final TextView percentDownloadingItemTextView;
        private final ProgressBar progressDownloadingItemProgressBar;
        private final ImageView pauseBtn;
        private final ImageView resumeBtn;
        private final ImageView cancelBtn;
        private final ImageView optionsBtn;
        private final TextView downloadingStatus;
        private final TextView dateAndTimeDownloadingItemTextView;

        ViewHolder(View itemView) {
            super(itemView);
            downloadingItemBtn = itemView;

            nombreDownloadingItemTextView = itemView.findViewById(R.id.item_downloading_name);
            percentDownloadingItemTextView = itemView.findViewById(R.id.item_downloading_percent_txt);
            progressDownloadingItemProgressBar = itemView.findViewById(R.id.item_downloading_progress);
            pauseBtn = itemView.findViewById(R.id.pause_downloading_item_btn);
            resumeBtn = itemView.findViewById(R.id.resume_downloading_item_btn);
            cancelBtn = itemView.findViewById(R.id.cancel_downloading_item_btn);
            optionsBtn = itemView.findViewById(R.id.options_downloading_item_btn);
            downloadingStatus = itemView.findViewById(R.id.item_downloading_status);
            dateAndTimeDownloadingItemTextView = itemView.findViewById(R.id.item_downloading_date_and_time_txt);
        }
    }

    @NonNull
    @Override
    public ListDownloadingItemsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_downloading_2, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ListDownloadingItemsAdapter.ViewHolder holder, final int position) {
        // The item and the bind-time position are captured as finals for the listeners below. The
        // Completed cancel path uses that position to index MainHelper's list.
        final DownloadingItem thisDownloadingItem = dataset.get(position);
        holder.nombreDownloadingItemTextView.setText(thisDownloadingItem.getSong().getName());
        // Selecting these TextViews lets them scroll as a marquee when their layout sets marquee
        // ellipsizing.
        holder.nombreDownloadingItemTextView.setSelected(true);
        holder.downloadingStatus.setSelected(true);
        holder.dateAndTimeDownloadingItemTextView.setSelected(true);
        holder.percentDownloadingItemTextView.setText(thisDownloadingItem.getPercent());
        holder.progressDownloadingItemProgressBar.setProgress(thisDownloadingItem.getProgress());

        // mutate gives this bar its own drawable state, so the color filter does not tint other
        // bars that share the drawable.
        Drawable drawable = holder.progressDownloadingItemProgressBar.getProgressDrawable().mutate();
        // Reads the color from a theme attribute on Lollipop and later, and from a color resource
        // before that; see getColorByVersion.
        drawable.setColorFilter(getColorByVersion(context,R.color.download_bar_color, R.attr.MP3downloadprogresscolor), PorterDuff.Mode.SRC_IN);
        holder.progressDownloadingItemProgressBar.setProgressDrawable(drawable);

        // Statuses must match these strings exactly, and any other value, including "On Queue",
        // shows the queued text. The cancel, options, percent and date views start as the layout
        // has them, so a holder recycled from a finished row shows a running one rightly; only the
        // Completed and Downloaded cases change them.
        holder.cancelBtn.setVisibility(View.VISIBLE);
        holder.optionsBtn.setVisibility(View.GONE);
        holder.percentDownloadingItemTextView.setVisibility(View.VISIBLE);
        holder.dateAndTimeDownloadingItemTextView.setVisibility(View.GONE);
        // A switch on a String compares with equals, so a null status throws NullPointerException
        // here.
        switch (thisDownloadingItem.getStatus()) {
            case "Completed":
                holder.downloadingStatus.setText(context.getString(R.string.item_completed));
                holder.downloadingStatus.setTextColor(getColorByVersion(context,R.color.download_bar_color, R.attr.MP3downloadprogresscolor));
                holder.resumeBtn.setVisibility(View.GONE);
                holder.pauseBtn.setVisibility(View.GONE);
                holder.cancelBtn.setVisibility(View.GONE);
                holder.optionsBtn.setVisibility(View.VISIBLE);
                holder.percentDownloadingItemTextView.setVisibility(View.GONE);
                holder.dateAndTimeDownloadingItemTextView.setVisibility(View.VISIBLE);
                // A Completed row shows the date and time at bind time, so the text changes on
                // each rebind. A Downloaded row shows the song's stored download date.
                holder.dateAndTimeDownloadingItemTextView.setText(Utility.getActualDateAndTime());
                // This replaces the completed label and its color set above, so a finished row
                // shows the singer name in the plain text color.
                holder.downloadingStatus.setText(thisDownloadingItem.getSong().getSingerName());
                holder.downloadingStatus.setTextColor(getColorByVersion(context,R.color.negro_4, R.attr.MP3textcolor3));
                break;
            case "Downloading":
                holder.downloadingStatus.setText(context.getString(R.string.item_downloading));
                holder.downloadingStatus.setTextColor(getColorByVersion(context,R.color.item_downloading_downloading_color, R.attr.MP3itemdownloadingtextcolor));
                holder.resumeBtn.setVisibility(View.GONE);
                holder.pauseBtn.setVisibility(View.VISIBLE);
                break;
            case "Paused":
                holder.downloadingStatus.setText(context.getString(R.string.item_paused));
                holder.downloadingStatus.setTextColor(ContextCompat.getColor(context,R.color.item_downloading_pause_color));
                holder.pauseBtn.setVisibility(View.GONE);
                holder.resumeBtn.setVisibility(View.VISIBLE);
                break;
            case "Canceled":
                holder.downloadingStatus.setText(context.getString(R.string.item_canceled));
                holder.downloadingStatus.setTextColor(getColorByVersion(context,R.color.item_downloading_cancel_color, R.attr.MP3itemcancelledtextcolor));
                holder.resumeBtn.setVisibility(View.GONE);
                holder.pauseBtn.setVisibility(View.VISIBLE);
                break;
            case "Downloaded":
                holder.downloadingStatus.setText(context.getString(R.string.item_completed));
                holder.downloadingStatus.setTextColor(getColorByVersion(context,R.color.download_bar_color, R.attr.MP3downloadprogresscolor));
                holder.resumeBtn.setVisibility(View.GONE);
                holder.pauseBtn.setVisibility(View.GONE);
                holder.cancelBtn.setVisibility(View.GONE);
                holder.optionsBtn.setVisibility(View.VISIBLE);
                holder.percentDownloadingItemTextView.setVisibility(View.GONE);
                holder.dateAndTimeDownloadingItemTextView.setVisibility(View.VISIBLE);
                holder.dateAndTimeDownloadingItemTextView.setText(thisDownloadingItem.getSong().getDownloadDate());
                holder.downloadingStatus.setText(thisDownloadingItem.getSong().getSingerName());
                holder.downloadingStatus.setTextColor(getColorByVersion(context,R.color.negro_4, R.attr.MP3textcolor3));
                break;
            default:
                holder.downloadingStatus.setText(context.getString(R.string.on_queue));
                holder.downloadingStatus.setTextColor(ContextCompat.getColor(context,R.color.item_downloading_pause_color));
                holder.pauseBtn.setVisibility(View.GONE);
                holder.resumeBtn.setVisibility(View.GONE);
                break;
        }


        // Tapping the row and tapping the options button open the same popup, which receives this
        // adapter and the item along with the song.
        holder.downloadingItemBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupManager.showDownloadingItemOptionsPopup(context, thisDownloadingItem.getSong(), ListDownloadingItemsAdapter.this, thisDownloadingItem);
            }
        });

        holder.pauseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The status is stored on the item as well as drawn, so a later rebind through the
                // switch shows the paused state again.
                thisDownloadingItem.setStatus("Paused");
                holder.downloadingStatus.setText(context.getString(R.string.item_paused));
                holder.downloadingStatus.setTextColor(ContextCompat.getColor(context,R.color.item_downloading_pause_color));
                holder.pauseBtn.setVisibility(View.GONE);
                holder.resumeBtn.setVisibility(View.VISIBLE);
                PRDownloader.pause(thisDownloadingItem.getId());
            }
        });

        holder.resumeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirrors pause: stores the status, swaps the buttons back and resumes the same
                // PRDownloader id.
                thisDownloadingItem.setStatus("Downloading");
                holder.downloadingStatus.setText(context.getString(R.string.item_downloading));
                holder.downloadingStatus.setTextColor(getColorByVersion(context,R.color.item_downloading_downloading_color, R.attr.MP3itemdownloadingtextcolor));
                holder.resumeBtn.setVisibility(View.GONE);
                holder.pauseBtn.setVisibility(View.VISIBLE);
                PRDownloader.resume(thisDownloadingItem.getId());
            }
        });

        holder.cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A Completed item leaves the rows at once. It is removed from MainHelper's list
                // at the bind-time position, and an out-of-range index is caught and printed. The
                // count is then decremented, and reaching below 1 clears isThereADownload; for
                // example, a count of 1 becomes 0 and clears the flag.
                if (thisDownloadingItem.getStatus().equals("Completed")) {
                    removeItem(thisDownloadingItem);
                    try {
                        MainHelper.getInstance().downloadingItemArrayList.remove(position);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    MainHelper.getInstance().numberOfItemsDownloading--;
                    if (MainHelper.getInstance().numberOfItemsDownloading < 1) {
                        MainHelper.getInstance().isThereADownload = false;
                    }
                } else {
                    // Only the exact string "On Queue" takes this path; any other status falls
                    // through to the general cancel below.
                    if (thisDownloadingItem.getStatus().equals("On Queue")){

                        thisDownloadingItem.setStatus("Canceled");
                        holder.downloadingStatus.setText(context.getString(R.string.item_canceled));
                        holder.downloadingStatus.setTextColor(getColorByVersion(context,R.color.item_downloading_cancel_color, R.attr.MP3itemcancelledtextcolor));
                        PRDownloader.cancel(thisDownloadingItem.getId());
                        // Finds the first queued song with the same name and removes that index
                        // from both DownloadManager lists, which keeps the two lists aligned by
                        // index. The break stops the loop, because a removal shifts the later
                        // indices.
                        for (int i = 0; i < DownloadManager.downloadEqueuedSongList.size(); i++) {
                            if (thisDownloadingItem.getSong().getName().equals(DownloadManager.downloadEqueuedSongList.get(i).getName())){
                                DownloadManager.downloadEqueuedSongList.remove(i);
                                DownloadManager.totalDownloadingSongList.remove(i);
                                break;
                            }
                        }
                        // Its item also leaves the list that the download index walks, so the
                        // next song that starts finds its own item.
                        MainHelper.getInstance().downloadingItemsListReference.remove(thisDownloadingItem);

                        // The Handler is created on the click's thread and runs the removal there
                        // after 3000 ms, so the canceled label stays visible until then.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The row and the shared entry leave only while the shared list is
                                // non-empty. The count is decremented inside the try, so a failing
                                // removal leaves the count unchanged.
                                if (MainHelper.getInstance().downloadingItemArrayList.size() > 0) {
                                    // Animates just this row at its index when the delay ends; the
                                    // bind-time position is stale once an earlier row has left.
                                    int index = dataset.indexOf(thisDownloadingItem);
                                    if (index >= 0) removeItem(thisDownloadingItem, index);
                                    try {
                                        MainHelper.getInstance().downloadingItemArrayList.remove(thisDownloadingItem);
                                        Log.e("Value ADB", MainHelper.getInstance().downloadingItemArrayList.size() + "");
                                        MainHelper.getInstance().numberOfItemsDownloading--;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                // This check runs even when the shared list was already empty, so
                                // the flag can still clear.
                                if (MainHelper.getInstance().numberOfItemsDownloading < 1) {
                                    MainHelper.getInstance().isThereADownload = false;
                                }
                            }
                        }, 3000);
                        // Returning here keeps a queued item from also running the general cancel
                        // path below.
                        return;
                    }

                    // Any other status, such as Downloading or Paused, is marked Canceled and its
                    // PRDownloader id canceled. The DownloadManager lists are left as they are.
                    thisDownloadingItem.setStatus("Canceled");
                    holder.downloadingStatus.setText(context.getString(R.string.item_canceled));
                    holder.downloadingStatus.setTextColor(getColorByVersion(context,R.color.item_downloading_cancel_color, R.attr.MP3itemcancelledtextcolor));
                    PRDownloader.cancel(thisDownloadingItem.getId());

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (MainHelper.getInstance().downloadingItemArrayList.size() > 0) {
                                // This removal redraws the whole list, unlike the queued path,
                                // which animates the single row.
                                removeItem(thisDownloadingItem);
                                try {
                                    MainHelper.getInstance().downloadingItemArrayList.remove(thisDownloadingItem);
                                    MainHelper.getInstance().numberOfItemsDownloading--;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            if (MainHelper.getInstance().numberOfItemsDownloading < 1) {
                                MainHelper.getInstance().isThereADownload = false;
                            }
                        }
                    }, 3000);
                }
            }
        });

        // Shown only on Completed and Downloaded rows, and opens the same popup as a tap on the
        // row.
        holder.optionsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupManager.showDownloadingItemOptionsPopup(context, thisDownloadingItem.getSong(), ListDownloadingItemsAdapter.this, thisDownloadingItem);
            }
        });

    }

    @Override
    public int getItemCount() {
        return dataset.size();
    }

    /**
     * Copies the passed items and reverses the copy, so [a, b, c] shows c first. An empty list
     * leaves notAvailable as it was.
     */
    public void addItem(ArrayList<DownloadingItem> downloadingItems){
        this.dataset.clear();
        this.dataset.addAll(downloadingItems);
        Collections.reverse(dataset);
        if (this.dataset.size() > 0) {
            this.notAvailable.setVisibility(View.GONE);
        }
        notifyDataSetChanged();
    }

    /**
     * Finds the first stored item equal to the argument and copies its progress and percent onto
     * it. Only that row is redrawn; if no item matches, nothing happens.
     */
    public void refreshItem(DownloadingItem downloadingItem) {
        for (int i = 0; i < dataset.size(); i++) {
            if (dataset.get(i).equals(downloadingItem)) {
                dataset.get(i).setProgress(downloadingItem.getProgress());
                dataset.get(i).setPercent(downloadingItem.getPercent());
                notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Keeps the passed list itself and reverses it in place, so the caller sees the new order too.
     * Later removals here also change that list. notAvailable is not updated.
     */
    public void filterList(ArrayList<DownloadingItem> dataset){
        this.dataset = dataset;
        Collections.reverse(this.dataset);
        notifyDataSetChanged();
    }

    /**
     * Removes the first equal item, shows the empty view once no rows remain, and redraws every
     * row.
     */
    public void removeItem(DownloadingItem downloadingItem){
        this.dataset.remove(downloadingItem);
        if (dataset.size() < 1) {
            notAvailable.setVisibility(View.VISIBLE);
        }
        notifyDataSetChanged();
    }

    /**
     * Animates the removal at the given index, so the caller must find that index before this call
     * removes the item.
     */
    private void removeItem(DownloadingItem downloadingItem, int position){
        this.dataset.remove(downloadingItem);
        if (dataset.size() < 1) {
            notAvailable.setVisibility(View.VISIBLE);
        }
        notifyItemRemoved(position);
    }

    /**
     * Empties the rows without showing notAvailable.
     */
    public void clearList(){
        this.dataset.clear();
        notifyDataSetChanged();
    }

    /**
     * Below API 21 the color comes from the color resource; from API 21 on it comes from the theme
     * attribute through Utility.colorFromAttr.
     */
    private int getColorByVersion(Context context, int color, int attrtextcolor){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return ContextCompat.getColor(context,color);
        } else {
            return Utility.colorFromAttr(context,attrtextcolor);
        }
    }
}
