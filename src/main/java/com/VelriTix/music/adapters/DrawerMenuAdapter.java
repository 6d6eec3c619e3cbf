/*
 * Fills the navigation drawer list and tracks which menu row is highlighted. addItemList builds
 * the rows from the caller's list and clearList empties them, and the two must alternate because
 * the layout depends on how many entries were added. getItemViewType and onCreateViewHolder map
 * the header and divider positions to their layouts. onBindViewHolder colours each menu row from
 * the selected index and wires clicks that tell MainActivity which window to show. The selection
 * can also be set from outside, through setSelectedMenuItem or a one-shot value left in
 * MainHelper.menuItemSelectedNumber.
 */
package com.VelriTix.music.adapters;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.VelriTix.music.R;
import com.VelriTix.music.activities.MainActivity;
import com.VelriTix.music.models.DrawerMenuItem;
import com.VelriTix.music.singletons.MainHelper;
import com.VelriTix.music.utilities.Utility;

import java.util.ArrayList;

/**
 * Drawer menu with a header row at position 0, menu entries, and one divider row. dataset holds
 * the displayed rows: the caller's list plus two inserted copies that stand in for header and
 * divider. menuItems holds the caller's list unchanged and is read only for its size, which selects
 * the 11-entry layout or the other one.
 */
public class DrawerMenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final ArrayList<DrawerMenuItem> dataset;
    private final ArrayList<DrawerMenuItem> menuItems;
    /**
     * Row position of the highlighted menu entry. At -1 no row matches, so nothing is highlighted
     * until a click, setSelectedMenuItem or MainHelper sets it.
     */
    private int index=-1;
    /**
     * True until row 1 is first bound, so the first menu row starts highlighted before any
     * selection. clearList sets it again.
     */
    private boolean isFirstTimeLoaded;

    public DrawerMenuAdapter(Context context) {

        isFirstTimeLoaded=true;
        this.context=context;
        dataset = new ArrayList<>();
        menuItems = new ArrayList<>();

    }

    @SuppressWarnings("SwitchStatementWithoutDefaultBranch")
    @Override
    public int getItemViewType(int position) {

        // Only the header and divider positions get their own types, and every other position is a
        // menu row of type 1. With 11 entries the divider sits at row 10, otherwise at row 9,
        // matching where addItemList inserted it. Example: 10 entries give 12 rows, with the
        // header at 0, the divider at 9, and menu rows at 1 to 8 and 10 to 11.
        if(menuItems.size()==11) {

            switch (position) {

                case 0:
                    return 0;

                case 10:
                    return 10;

            }

        }

        else {

            switch (position) {

                case 0:
                    return 0;

                case 9:
                    return 9;

            }

        }

        return 1;

    }

    //Inflar vista
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view;
        RecyclerView.ViewHolder vh;

        // The switch keys are the view types returned by getItemViewType, not positions. Any type
        // other than header and divider inflates a menu row.
        if(menuItems.size()==11) {

            switch (viewType) {

                case 0:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.nav_top, parent, false);
                    vh = new ViewHolder0(view);
                    break;

                case 10:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.nav_custom_divider, parent, false);
                    vh = new ViewHolder2(view);
                    break;

                default:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.nav_custom_item, parent, false);
                    vh = new ViewHolder1(view);

            }

        }

        else {

            switch (viewType) {

                case 0:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.nav_top, parent, false);
                    vh = new ViewHolder0(view);
                    break;

                case 9:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.nav_custom_divider, parent, false);
                    vh = new ViewHolder2(view);
                    break;

                default:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.nav_custom_item, parent, false);
                    vh = new ViewHolder1(view);

            }

        }

        return vh;

    }

    //Rellenar vista
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // get(position) works for every row because the header and divider are real entries in
        // dataset.
        DrawerMenuItem item = dataset.get(position);

        // Only the header (0) and menu rows (1) are bound. The divider row needs no data, and the
        // header ignores the item read above.
        switch (holder.getItemViewType()) {

            case 0:

                ViewHolder0 headerHolder = (ViewHolder0) holder;

                // Tapping the header shows window 0 and highlights row 1, the first menu entry.
                headerHolder.navTop.setOnClickListener(v -> {

                    try {

                        if (context instanceof MainActivity) {

                            if(menuItems.size()==11) {

                                ((MainActivity) context).setCurrentNavigationWindow(0);

                            }

                            else {

                                ((MainActivity) context).setCurrentNavigationWindow2(0);

                            }
                            setSelectedMenuItem(1);

                        }

                    } catch (ActivityNotFoundException exception) {

                        exception.printStackTrace();

                    }

                });

                break;

            case 1:

                ViewHolder1 itemHolder = (ViewHolder1) holder;

                try {

                    itemHolder.menuItemText.setText(item.getText());
                    // Text and icon first get the unselected colour; the selection block further
                    // down overrides them.
                    itemHolder.menuItemText.setTextColor(Utility.colorFromAttr(context, R.attr.MP3drawerbtnunselectedcolor));

                    try {

                        itemHolder.menuItemIcon.setImageResource(item.getIcon());
                        itemHolder.menuItemIcon.setColorFilter(Utility.colorFromAttr(context, R.attr.MP3drawerbtnunselectedcolor));

                    } catch (OutOfMemoryError error) {

                        error.printStackTrace();

                    }

                } catch (Exception e) {

                    e.printStackTrace();

                }

                // A pending selection left in MainHelper.menuItemSelectedNumber is taken once. It
                // becomes the highlighted row and the field is reset to -1, so later binds keep
                // the adapter's own index.
                try {

                    if(MainHelper.menuItemSelectedNumber>= 0) {

                        index = MainHelper.menuItemSelectedNumber;
                        MainHelper.menuItemSelectedNumber = -1;

                    }

                } catch (Exception exception) {

                    exception.printStackTrace();

                }

                // Storing the tapped position and calling notifyDataSetChanged rebinds every row,
                // which repaints the old row as unselected and the new one as selected.
                itemHolder.drawerMenuItem.setOnClickListener(view -> {

                    try {

                        index = itemHolder.getAdapterPosition();
                        notifyDataSetChanged();

                    } catch (Exception exception) {

                        exception.printStackTrace();

                    }

                    try {

                        if (context instanceof MainActivity) {

                            // The row position, which counts the header row, is passed as the
                            // navigation window index.
                            if(menuItems.size()==11) {

                                ((MainActivity) context).setCurrentNavigationWindow(position);

                            }

                            else {

                                ((MainActivity) context).setCurrentNavigationWindow2(position);

                            }

                        }

                    } catch (ActivityNotFoundException exception) {

                        exception.printStackTrace();

                    }

                });

                // The update entry, matched by its displayed text, keeps its own colours and is
                // never painted as selected.
                if (!item.getText().equals(context.getString(R.string.update))) {

                    try {

                        if (index == position) {

                            itemHolder.drawerMenuItem.setBackgroundColor(Utility.colorFromAttr(context, R.attr.MP3drawerbtnselectedbgcolor));
                            itemHolder.menuItemText.setTextColor(Utility.colorFromAttr(context, R.attr.MP3drawerbtnselectedcolor));
                            itemHolder.menuItemIcon.setColorFilter(Utility.colorFromAttr(context, R.attr.MP3drawerbtnselectedcolor));

                        } else {

                            itemHolder.drawerMenuItem.setBackgroundColor(Utility.colorFromAttr(context, R.attr.MP3drawerbgcolor));
                            itemHolder.menuItemText.setTextColor(Utility.colorFromAttr(context, R.attr.MP3drawerbtnunselectedcolor));
                            itemHolder.menuItemIcon.setColorFilter(Utility.colorFromAttr(context, R.attr.MP3drawerbtnunselectedcolor));

                        }

                        // On the first bind of row 1, that row is painted selected even if index
                        // points elsewhere. The flag is then cleared, so later rebinds rely on
                        // index alone.
                        if (isFirstTimeLoaded && position == 1) {

                            itemHolder.drawerMenuItem.setBackgroundColor(Utility.colorFromAttr(context, R.attr.MP3drawerbtnselectedbgcolor));
                            itemHolder.menuItemText.setTextColor(Utility.colorFromAttr(context, R.attr.MP3drawerbtnselectedcolor));
                            itemHolder.menuItemIcon.setColorFilter(Utility.colorFromAttr(context, R.attr.MP3drawerbtnselectedcolor));
                            isFirstTimeLoaded = false;

                        }

                    } catch (Exception e) {

                        e.printStackTrace();

                    }

                } else {

                    try {

                        itemHolder.drawerMenuItem.setBackgroundColor(Utility.colorFromAttr(context, R.attr.MP3drawerupdatebgcolor));
                        itemHolder.menuItemText.setTextColor(Utility.colorFromAttr(context, R.attr.MP3updatebtncolor));
                        itemHolder.menuItemIcon.setColorFilter(Utility.colorFromAttr(context, R.attr.MP3updatebtncolor));

                    } catch (Exception e) {

                        e.printStackTrace();

                    }

                }

                break;

        }

    }

    //Recuento del array
    @Override
    public int getItemCount() {

        return dataset.size();

    }

    //Realizar el set del elemento del menú seleccionado
    public void setSelectedMenuItem(int selectedMenuItem) {

        // The argument is a row position that counts the header, so the first menu entry is 1.
        // notifyDataSetChanged rebinds all rows to move the highlight.
        index = selectedMenuItem;
        notifyDataSetChanged();

    }

    //Añadir elementos al menú, con la cabecera y el divisor
    public void addItemList(ArrayList<DrawerMenuItem> itemList) {

        // itemList needs at least 10 entries, or itemList.get(9) throws IndexOutOfBoundsException.
        // Example: 11 entries give 13 rows: header at 0, divider at 10, and 11 menu rows.
        dataset.addAll(itemList);
        menuItems.addAll(itemList);
        DrawerMenuItem headerItem = itemList.get(0);
        dataset.add(0, headerItem);

        // Reporting every row as inserted at 0 fits only an empty adapter. menuItems also keeps
        // growing, which changes the 11-entry test, so clearList must run before adding again.
        if(itemList.size()==11){

            DrawerMenuItem dividerItem = itemList.get(10);
            dataset.add(10, dividerItem);
            notifyItemRangeInserted(0, dataset.size());

        }

        else {

            DrawerMenuItem dividerItem = itemList.get(9);
            dataset.add(9, dividerItem);
            notifyItemRangeInserted(0, dataset.size());

        }

    }

    //Limpieza de la lista
    public void clearList() {

        // Resetting the flag makes row 1 start highlighted again on the next fill; index keeps its
        // value across a clear.
        isFirstTimeLoaded = true;
        if (!dataset.isEmpty()) {

            dataset.clear();

        }
        if (!menuItems.isEmpty()) {

            menuItems.clear();

        }
        // Notifies even when both lists were already empty, so the view always redraws from the
        // cleared data.
        notifyDataSetChanged();

    }

    //Clase interna para la cabecera
    static class ViewHolder0 extends RecyclerView.ViewHolder {

        /**
         * The whole header row view serves as the tap target.
         */
        private View navTop;

        ViewHolder0(View itemView) {

            super(itemView);
            this.navTop = itemView;

        }

    }

    //Clase interna para los items en sí
    class ViewHolder1 extends RecyclerView.ViewHolder {

        /**
         * The whole row is the tap target and carries the selection background, while the icon and
         * text are tinted to match it.
         */
        private final View drawerMenuItem;
        private final ImageView menuItemIcon;
        private final TextView menuItemText;

        ViewHolder1(View itemView) {

            super(itemView);
            drawerMenuItem = itemView;
            menuItemIcon = itemView.findViewById(R.id.drawer_custom_nav_item_icon);
            menuItemText = itemView.findViewById(R.id.drawer_custom_nav_item_text);

        }

    }

    //Clase interna para los divisores
    class ViewHolder2 extends RecyclerView.ViewHolder {

        /**
         * Divider rows hold no views to bind.
         */
        ViewHolder2(View itemView) {

            super(itemView);

        }

    }

}
