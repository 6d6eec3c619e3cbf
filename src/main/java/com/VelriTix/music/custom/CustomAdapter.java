/*
 * Base RecyclerView adapter for song lists that also acts as the ActionMode callback for
 * multi-selection. A long press on a row starts the action mode; onCreateActionMode then sets
 * actionMode, creates a fresh shared TRACK.multiSelectionSongList and locks the drawer and tabs.
 * While the mode is on, taps toggle rows in both itemStateArrayCA and that list, and range mode
 * turns the next two taps into the ends of a block. onDestroyActionMode resets the flags and
 * selection and unlocks navigation. Subclasses supply dataset and itemStateArrayCA and build their
 * own holders.
 */
package com.VelriTix.music.custom;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.VelriTix.music.R;
import com.VelriTix.music.activities.ArtistInsideActivity;
import com.VelriTix.music.activities.CoreActivity;
import com.VelriTix.music.activities.MainActivity;
import com.VelriTix.music.fragment.HomeFragment;
import com.VelriTix.music.fragment.InDeviceFragment;
import com.VelriTix.music.managers.AppManager;
import com.VelriTix.music.managers.DownloadManager;
import com.VelriTix.music.managers.PopupManager;
import com.VelriTix.music.models.Song;
import com.VelriTix.music.singletons.MainHelper;
import com.VelriTix.music.singletons.TRACK;
import com.VelriTix.music.utilities.Utility;

import java.util.ArrayList;

// This custom Adapter sit between:
// 1er.) - customViewHolder, and
// 2do.) - anyAdapter of this project:
//  - anyAdapter must override onCreateViewHolder() to init all VIEWS needed to custom Action bar
//  - anyAdapter must self implement ViewHolder()  to bind stuff and custom them click actions
public abstract class CustomAdapter extends RecyclerView.Adapter<CustomAdapter.ViewHolder> implements ActionMode.Callback {
    /**
     * Rows shown by the adapter. getItemCount reads it directly, so it must be assigned before the
     * adapter is attached or a NullPointerException follows.
     */
    public ArrayList<Song> dataset;
    public Context context;
    /**
     * True only between onCreateActionMode and onDestroyActionMode. Holders read it to decide
     * whether a tap toggles selection.
     */
    public boolean multiSelectCA = false;
    protected ActionMode actionMode;

    //region Multiselection range variables
    private boolean rangeSelect = false;
    /**
     * Selected flags keyed by adapter position. It is never created here, so subclasses must
     * assign it before any selection starts, and before onDestroyActionMode clears it.
     */
    protected SparseBooleanArray itemStateArrayCA;
    /**
     * Position of the first tap of a range, recorded when the shared list holds exactly one song.
     */
    private int rangeFirstTouchPos;
    /**
     * Kept so the holder can reset the range icon's tint once the second tap closes the range.
     */
    private MenuItem rangeSelectMenuItem;
    /**
     * Toggled by the range menu item. rangeSelect is the flag the click handler actually checks;
     * both are cleared when a range closes or the mode ends.
     */
    private boolean isRangedSelection = false;
    //endregion

    //To use his constructor, Init itemStateArrayCA and override onCreateViewHolder() in CustomAdapter\'s childs
    protected CustomAdapter() {
    }

    protected CustomAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return dataset.size();
    }

    /**
     * Takes the given list by reference and redraws every row, so later removals act on that same
     * list.
     */
    public void filterList(ArrayList<Song> filteredList) {
        dataset = filteredList;
        notifyDataSetChanged();
    }

    /**
     * Notifies before clearing because the removed count comes from dataset.size(); after clear()
     * that count would be 0.
     */
    public void removeSongList() {
        notifyItemRangeRemoved(0, dataset.size());
        dataset.clear();
    }

    /**
     * position must be valid in dataset; an out-of-range value throws before any notification is
     * sent.
     */
    public void removeSong(int position) {
        dataset.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Undoes disableActionsInActionMode. It unlocks the drawer and re-enables tabs in both
     * MainActivity fragments, or in ArtistInsideActivity; other context types get no change.
     */
    private void enableActionsOutActionMode() {
        if (context instanceof MainActivity) {
            ((MainActivity) context).getDrawer().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            ((HomeFragment) ((MainActivity) context).getHomeFragment()).enableTabsInteractions();
            ((InDeviceFragment) ((MainActivity) context).getInDeviceFragment()).enableTabsInteractions();
        }
        if (context instanceof ArtistInsideActivity) {
            ((ArtistInsideActivity) context).enableTabsInteractions();
        }
    }

    /**
     * Keeps the drawer locked closed and stops tab interaction for as long as selection is active.
     */
    private void disableActionsInActionMode() {
        if (context instanceof MainActivity) {
            ((MainActivity) context).getDrawer().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            ((HomeFragment) ((MainActivity) context).getHomeFragment()).disableTabsInteractions();
            ((InDeviceFragment) ((MainActivity) context).getInDeviceFragment()).disableTabsInteractions();
        }
        if (context instanceof ArtistInsideActivity) {
            ((ArtistInsideActivity) context).disableTabsInteractions();
        }
    }

    //Menu options
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        multiSelectCA = true;
        actionMode = mode;
        // Each new action mode starts a new shared list, discarding any selection TRACK still
        // held.
        TRACK.multiSelectionSongList = new ArrayList<>();
        // Items are added without ids, so onActionItemClicked tells them apart by title and these
        // strings must stay distinct. In order of adding: 0 download, 1 delete, 2 range, 3 add to
        // playlist, 4 add to empty playlist.
        menu.add(context.getString(R.string.download_selection)).setIcon(R.drawable.download);
        menu.add(context.getString(R.string.delete_selection)).setIcon(R.drawable.delete);
        menu.add(context.getString(R.string.range_selection)).setIcon(R.drawable.checked);
        menu.add(context.getString(R.string.add_selection_to_playlist)).setIcon(R.drawable.playlist_add);
        menu.add(context.getString(R.string.add_selection_to_empty_playlist)).setIcon(R.drawable.ic_check_black_24dp);

        // The indexes follow the adding order above, so the delete item (1) and the
        // add-to-empty-playlist item (4) are hidden.
        menu.getItem(1).setVisible(false);
        menu.getItem(4).setVisible(false);

        disableActionsInActionMode();
        // Rebinds every row so that holders can switch to checkbox mode.
        notifyDataSetChanged();

        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Tints the icon of item 4, the add-to-empty-playlist entry, with the negro_4 color each
        // time the mode is prepared.
        menu.getItem(4).getIcon().setColorFilter(ContextCompat.getColor(context, R.color.negro_4), PorterDuff.Mode.SRC_IN);
        return true;
    }

    //Click menu listeners from actionMode
    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        String rangeSelectionStr = context.getString(R.string.range_selection);
        String downloadSelectionstr = context.getString(R.string.download_selection);
        String addSelectionToPlaylist = context.getString(R.string.add_selection_to_playlist);

        // Range toggle. Switching it on tints the icon with the indicator color and clears the
        // current selection, so the next two taps define the range. Switching it off restores the
        // text color, clears the selection and sets the title to 0.
        if (menuItem.getTitle().toString().equals(rangeSelectionStr)) {
            isRangedSelection = !isRangedSelection;
            rangeSelectMenuItem = menuItem;
            if (isRangedSelection) {
                rangeSelectMenuItem.getIcon().setColorFilter(Utility.colorFromAttr(context, R.attr.MP3tabsindicatorcolor), PorterDuff.Mode.SRC_IN);
                rangeSelect = true;
                //Start the range from an empty selection
                TRACK.multiSelectionSongList.clear();
                itemStateArrayCA.clear();
                notifyItemRangeChanged(0, dataset.size());
                actionMode.setTitle(rangeSelectionStr);
            } else {
                rangeSelectMenuItem.getIcon().setColorFilter(Utility.colorFromAttr(context, R.attr.MP3textcolor2), PorterDuff.Mode.SRC_IN);
                rangeSelect = false;
                TRACK.multiSelectionSongList.clear();
                itemStateArrayCA.clear();
                notifyItemRangeChanged(0, dataset.size());
                actionMode.setTitle(0 + "");
            }
        } else if (menuItem.getTitle().toString().equals(downloadSelectionstr)) {
            // Downloads only when at least one song is selected. The mode is finished either way,
            // which runs onDestroyActionMode.
            if (TRACK.multiSelectionSongList != null && TRACK.multiSelectionSongList.size() >= 1) {
                DownloadManager.multipleDownload(context, TRACK.multiSelectionSongList);
            }
            actionMode.finish();
        } else if (menuItem.getTitle().toString().equals(addSelectionToPlaylist)) {
            // Flag marking that a whole list, not a single song, is being added. The action mode
            // is handed to the popup and stays open here.
            MainHelper.getInstance().listToAPlaylist = true;
            Log.e("isWithConn", isWithConn() + "");
            PopupManager.ShowAddSongListToPlaylistPopup(context, AppManager.getInstance(), TRACK.multiSelectionSongList, isWithConn(), actionMode);
        }
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        multiSelectCA = false;
        rangeSelect = false;
        isRangedSelection = false;
        itemStateArrayCA.clear();
        // While the multiple-download permission flag is set, the selection stays in TRACK after
        // the mode ends; otherwise it is emptied.
        if (!MainHelper.getInstance().isPermissionFromMultipleDownloads) {
            TRACK.multiSelectionSongList.clear();
        }
        enableActionsOutActionMode();
        notifyDataSetChanged();
    }

    // Override on subClass if you need
    protected boolean isWithConn() {
        return true;
    }

    /**
     * Left empty because subclass holders do their own binding.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
    }

    /**
     * Holder that routes selection state through the adapter's own fields.
     */
    public class ViewHolder extends CustomViewHolder {
        private CheckBox selectionBoxCA;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void setMultiSelection(boolean multiSelect, ImageView optionsBtnImg, CheckBox selectionCheckbox, SparseBooleanArray itemStateArray) {
            // Ignores the passed flag and array and gives the base class multiSelectCA and
            // itemStateArrayCA instead, so the base bind() and changeToCheckbox() see the
            // adapter's state as it was at this call.
            super.setMultiSelection(multiSelectCA, optionsBtnImg, selectionCheckbox, itemStateArrayCA);
            // Kept so that onClick can check or uncheck this row's box.
            selectionBoxCA = selectionCheckbox;
        }

        @Override
        public void bind(int position) {
            super.bind(position);
        }

        @Override
        public void changeToCheckbox() {
            super.changeToCheckbox();
        }

        @Override
        public void onClick(View view) {
            // Outside multi-select, a tap does nothing here.
            if (multiSelectCA) {
                int position = this.getAdapterPosition();
                // Toggle: an unselected row is checked, flagged and appended to the shared list; a
                // selected row is unchecked, flagged false and removed from the list by equals.
                if (!itemStateArrayCA.get(position, false)) {
                    selectionBoxCA.setChecked(true);
                    itemStateArrayCA.put(position, true);
                    try {
                        TRACK.multiSelectionSongList.add(dataset.get(position));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    selectionBoxCA.setChecked(false);
                    itemStateArrayCA.put(position, false);
                    TRACK.multiSelectionSongList.remove(dataset.get(position));
                }

                // In range mode, the first selected song fixes one end, and when the list reaches
                // two songs the rows strictly between the ends are toggled. Example: taps at 2
                // then 6 give start 2 and size 6, so the loop covers i = 3..5. Rows 2 to 6 end up
                // selected and the title reads 5 plus the selected text. Tapping the first row
                // again drops the list to 0, so the range waits for new taps.
                if (rangeSelect) {
                    if (TRACK.multiSelectionSongList.size() == 1) {
                        rangeFirstTouchPos = position;
                    } else if (TRACK.multiSelectionSongList.size() == 2) {
                        int size = rangeFirstTouchPos < position ? position : rangeFirstTouchPos;
                        int start = rangeFirstTouchPos < position ? rangeFirstTouchPos : position;
                        for (int i = start + 1; i < size; i++) {
                            if (!itemStateArrayCA.get(i, false)) {
                                selectionBoxCA.setChecked(true);
                                itemStateArrayCA.put(i, true);
                                TRACK.multiSelectionSongList.add(dataset.get(i));
                            } else {
                                selectionBoxCA.setChecked(false);
                                itemStateArrayCA.put(i, false);
                                TRACK.multiSelectionSongList.remove(dataset.get(i));
                            }
                            // Redraws each row between the ends, so its checkbox is rebound from
                            // itemStateArrayCA.
                            notifyItemChanged(i);
                        }
                        actionMode.setTitle(TRACK.multiSelectionSongList.size() + " " + context.getString(R.string.selected));
                        // One range per activation: range mode switches off and the icon tint is
                        // reset.
                        rangeSelect = false;
                        isRangedSelection = false;
                        rangeSelectMenuItem.getIcon().setColorFilter(Utility.colorFromAttr(context, R.attr.MP3textcolor2), PorterDuff.Mode.SRC_IN);
                        rangeSelectMenuItem = null;
                    }
                } else {
                    actionMode.setTitle(TRACK.multiSelectionSongList.size() + "");
                }
            }
        }

        @Override
        public boolean onLongClick(View view) {
            // A long press only starts selection. Once selection is on, it returns false so the
            // event is not consumed.
            if (!multiSelectCA) {
                int position = this.getAdapterPosition();
                // Starting the mode runs onCreateActionMode, which sets actionMode and creates the
                // list used below.
                if (view.getContext() instanceof CoreActivity) {
                    ((CoreActivity) view.getContext()).startActionMode(CustomAdapter.this);
                }
                if (!itemStateArrayCA.get(position, false)) {
                    itemStateArrayCA.put(position, true);
                    TRACK.multiSelectionSongList.add(dataset.get(position));
                } else {
                    itemStateArrayCA.put(position, false);
                    TRACK.multiSelectionSongList.remove(dataset.get(position));
                }
                actionMode.setTitle("" + TRACK.multiSelectionSongList.size());
                return true;
            } else {
                return false;
            }
        }
    }
}
