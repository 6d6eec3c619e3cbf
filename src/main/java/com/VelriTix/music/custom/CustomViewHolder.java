/*
 * Base row holder that swaps between an options icon and a selection checkbox. setMultiSelection
 * stores the mode flag, both views and the shared array of selected positions. bind and
 * changeToCheckbox read those fields, so setMultiSelection must be called first or they hit null
 * fields.
 */
package com.VelriTix.music.custom;

import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.VelriTix.music.utilities.UtilAnimation;

// This custom ViewHolder sit between:
// 1er.) - CustomAdapter, and
// 2do.) - anyViewHolder of this project:
//  - anyViewHolder must call setMultiSelection() before bind()
public abstract class CustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
    private CheckBox selectionCheckbox;
    /**
     * Snapshot of the mode at the last setMultiSelection call; it does not follow later changes.
     */
    private boolean multiSelect;
    private ImageView optionsBtnImg;
    private SparseBooleanArray itemStateArray;

    CustomViewHolder(View itemView) {
        super(itemView);
    }

    public void setMultiSelection(boolean multiSelect, ImageView optionsBtnImg, CheckBox selectionCheckbox, SparseBooleanArray itemStateArray) {
        this.multiSelect = multiSelect;
        this.optionsBtnImg = optionsBtnImg;
        this.selectionCheckbox = selectionCheckbox;
        this.itemStateArray = itemStateArray;
    }

    /**
     * Positions missing from the array count as unselected.
     */
    public void bind(int position) {
        if (!itemStateArray.get(position, false)) {
            selectionCheckbox.setChecked(false);
        } else {
            selectionCheckbox.setChecked(true);
        }
    }

    /**
     * In selection mode the options icon fades out and the checkbox fades in; otherwise the
     * reverse, both with a duration argument of 50.
     */
    public void changeToCheckbox() {
        if (multiSelect) {
            UtilAnimation.fadeOut(optionsBtnImg, 50);
            UtilAnimation.fadeIn(selectionCheckbox, 50);
        } else {
            UtilAnimation.fadeIn(optionsBtnImg, 50);
            UtilAnimation.fadeOut(selectionCheckbox, 50);
        }
    }

    /**
     * Outside selection mode, it flips the checkbox to the opposite of the stored state without
     * writing the array, and consumes the press. In selection mode it returns false, so the press
     * is not consumed.
     */
    @Override
    public boolean onLongClick(View view) {
        int position = this.getAdapterPosition();
        if (!multiSelect) {
            if (!itemStateArray.get(position, false)) {
                selectionCheckbox.setChecked(true);
            } else {
                selectionCheckbox.setChecked(false);
            }
            return true;
        } else {
            return false;
        }
    }
}
