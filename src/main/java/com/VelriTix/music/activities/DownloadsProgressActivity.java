/*
 * Lists the entries of MainHelper's shared downloading list in a one-column RecyclerView and lets
 * the user narrow them through a search field. The adapter is created here and also stored on
 * MainHelper, so the same instance is shared through that singleton. Each text change runs filter
 * over the shared list and hands the matches to the adapter, while a clear button fades in or out
 * with the text. When MainHelper's isThereADownload flag is false,
 * DBManager.getAllDownloadingQueueItem is called at the end of setup.
 */
package com.VelriTix.music.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.VelriTix.music.R;
import com.VelriTix.music.adapters.ListDownloadingItemsAdapter;
import com.VelriTix.music.custom.CustomEditText;
import com.VelriTix.music.managers.DBManager;
import com.VelriTix.music.managers.PopupManager;
import com.VelriTix.music.models.DownloadingItem;
import com.VelriTix.music.singletons.MainHelper;
import com.VelriTix.music.singletons.NAVIGATIONHANDLER;
import com.VelriTix.music.utilities.UtilAnimation;
import com.VelriTix.music.utilities.Utility;

import java.text.Normalizer;
import java.util.ArrayList;

public class DownloadsProgressActivity extends CoreActivity {

    ListDownloadingItemsAdapter listDownloadingItemsAdapter;
    private CustomEditText editText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_download_progress);

        LinearLayout backBtn = findViewById(R.id.toolbar_back_btn);
        backBtn.setOnClickListener(v -> onBackPressed());
        LinearLayout topbarMenuFilter = findViewById(R.id.toolbar_options_btn);

        TextView notAvailableText = findViewById(R.id.not_available_text);
        RecyclerView recyclerView = findViewById(R.id.recycler_view_downloads_progress);

        FrameLayout topbarHomeBtn = findViewById(R.id.topbar_home_btn);
        // CLEAR_TOP removes any activities above an existing MainActivity and SINGLE_TOP reuses
        // that instance instead of creating another, with the NAVIGATIONHANDLER flags set before
        // startActivity.
        topbarHomeBtn.setOnClickListener(v -> {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            NAVIGATIONHANDLER.isBackFromAppLogo = true;
            NAVIGATIONHANDLER.changeDrawerBtnToGoHome = false;
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        });

        Log.e("", "downloadingItemArrayListSize: "+MainHelper.getInstance().downloadingItemArrayList.size());

        // The adapter is given the empty-state text view and is published on MainHelper before the
        // shared list is added. The options popup receives this same adapter.
        listDownloadingItemsAdapter = new ListDownloadingItemsAdapter(this, notAvailableText);
        MainHelper.getInstance().listDownloadingItemsAdapter = listDownloadingItemsAdapter;
        listDownloadingItemsAdapter.addItem(MainHelper.getInstance().downloadingItemArrayList);
        topbarMenuFilter.setOnClickListener(v -> PopupManager.showDownloadingActivityOptionsPopup(this, listDownloadingItemsAdapter));

        recyclerView.setAdapter(listDownloadingItemsAdapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1));

        // Turning off change animations makes rows redrawn by an in-place change update directly,
        // with no cross-fade.
        if (recyclerView.getItemAnimator() != null)
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        FrameLayout clearTextBtn = findViewById(R.id.clear_text_btn);
        // editText is assigned further down, but this lambda only runs on a click, after onCreate
        // has finished. Clearing the text fires afterTextChanged, which refilters with an empty
        // query.
        clearTextBtn.setOnClickListener(v -> {
            if (editText.getText() != null)
                editText.getText().clear();
            UtilAnimation.fadeOut(clearTextBtn);
        });

        editText = findViewById(R.id.edit_text_downloading_item);
        editText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                filter(s.toString());

                // Only an exactly empty string hides the button, so the single space kept by the
                // key listener still counts as text.
                if (s.toString().equals(""))
                    UtilAnimation.fadeOut(clearTextBtn);
                else
                    UtilAnimation.fadeIn(clearTextBtn);
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        // Only key-down events are handled. Enter hides the keyboard and consumes the event. Any
        // other key first puts a space at index 0 if none is there. It then returns false so the
        // editor still receives the key.
        editText.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() != KeyEvent.ACTION_DOWN)
                return false;

            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                Utility.hideKeyboardFromActivity(this);
                return true;
            } else if (editText.getText() != null) {
                // Keep a leading space at the start of the text
                String editTextString = editText.getText().toString();
                try {
                    if (!editTextString.startsWith(" "))
                        editText.getText().insert(0, " ");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            return false;
        });

        // When isThereADownload is false, the downloading items are requested from DBManager.
        if (!MainHelper.getInstance().isThereADownload)
            DBManager.getAllDownloadingQueueItem();
    }

    /**
     * Builds a fresh list on each call instead of changing the shared one. The query is trimmed,
     * lowercased and stripped of accents, so typing " Beat" becomes "beat". An empty query is
     * contained in every string, so every item is kept. downloadDate is compared as stored,
     * without lowercasing.
     */
    private void filter(String text) {
        ArrayList<DownloadingItem> newList = new ArrayList<>();
        String query = Normalizer.normalize(text.trim().toLowerCase(), Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
        try {
            if (MainHelper.getInstance().downloadingItemArrayList != null) {
                for (DownloadingItem item : MainHelper.getInstance().downloadingItemArrayList) {
                    // NFD splits accented letters into base letter plus mark, and the regex drops
                    // the marks, so "Canción" becomes "cancion". The query is made the same way,
                    // and trimmed of the leading space the key listener keeps.
                    String name = Normalizer.normalize(item.getSong().getName().toLowerCase(), Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
                    String singer = Normalizer.normalize(item.getSong().getSingerName().toLowerCase(), Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
                    String downloadDate = item.getSong().getDownloadDate();
                    if (name.contains(query) || singer.contains(query) || downloadDate.contains(query))
                        newList.add(item);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // If the shared list is null, an empty list is passed. If an item throws, the matches
        // collected before it are still passed, and the later items are left out.
        listDownloadingItemsAdapter.filterList(newList);
    }

    @Override
    public void onBackPressed() {
        // The toolbar back button reaches this method as well, since its listener calls
        // onBackPressed.
        super.onBackPressed();
        finish();
    }
}
