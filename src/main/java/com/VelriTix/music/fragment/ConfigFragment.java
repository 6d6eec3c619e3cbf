/*
 * Builds the settings screen, where the user can change the dark theme, the app language (Spanish
 * or English) and whether songs download to internal or removable storage, and can open the store
 * page, the download queue and the app version. Every control is wired once in onCreateView: each
 * shows the current state, read through Utility and LocaleHelper, and then gets a listener. Theme
 * and language changes go through PopupManager warning popups, while the storage choice is saved
 * at once to the default SharedPreferences by setDownloadLocation. formatSize turns the StatFs
 * byte counts into the free/total labels.
 */
package com.VelriTix.music.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.VelriTix.music.R;
import com.VelriTix.music.activities.DownloadsProgressActivity;
import com.VelriTix.music.managers.PopupManager;
import com.VelriTix.music.utilities.LocaleHelper;
import com.VelriTix.music.utilities.Utility;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class ConfigFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_config, container, false);

        LinearLayout goodApp = view.findViewById(R.id.good_app);
        LinearLayout spanishLanguage = view.findViewById(R.id.spanish_language_option);
        LinearLayout englishLanguage = view.findViewById(R.id.english_language_option);
        ImageView spanishLanguageIcon = view.findViewById(R.id.spanish_check);
        ImageView englishLanguageIcon = view.findViewById(R.id.english_check);
        Switch darkThemeSwitch = view.findViewById(R.id.dark_theme_switch);
        RadioGroup downloadLocation = view.findViewById(R.id.download_location_radio_group);
        RadioButton radioButtonInternal = view.findViewById(R.id.radio_btn_internal);
        RadioButton radioButtonRemovable = view.findViewById(R.id.radio_btn_removable);
        TextView radioButtonInternalFreeSpace = view.findViewById(R.id.radio_btn_internal_free_space);
        TextView radioButtonRemovableFreeSpace = view.findViewById(R.id.radio_btn_removable_free_space);

        // El switch para establecer la aplicación en modo oscuro solo se muestra si la API del dispositivo es >= 21.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Below API 21 the switch is removed from the layout, but it is still given a checked
            // state and a listener below.
            darkThemeSwitch.setVisibility(View.GONE);
        }

        // Si la aplicación se encuentra en modo oscuro se marcará el switch como activado
        darkThemeSwitch.setChecked(Utility.isAppInNightMode(getContext()));

        // A click does not apply the theme here; the switch is handed to the warning popup
        // together with the activity.
        darkThemeSwitch.setOnClickListener(v -> PopupManager.ShowChangeToDarkModeWarningPopup(getActivity(), darkThemeSwitch));

        Log.e("Language", LocaleHelper.getLanguage(getContext()));

        // Both check icons go to the language popup, so it gets the views that mark the chosen
        // language.
        ArrayList<View> languageIcons = new ArrayList<>();
        languageIcons.add(spanishLanguageIcon);
        languageIcons.add(englishLanguageIcon);

        // Any language code other than "en", including "es", marks Spanish as chosen.
        if ((LocaleHelper.getLanguage(getContext())).equals("en")) {
            spanishLanguageIcon.setVisibility(View.INVISIBLE);
            englishLanguageIcon.setVisibility(View.VISIBLE);
        } else {
            spanishLanguageIcon.setVisibility(View.VISIBLE);
            englishLanguageIcon.setVisibility(View.INVISIBLE);
        }

        spanishLanguage.setOnClickListener(v -> {
            // Tapping the language that is already active does nothing, so no popup appears.
            if (!(LocaleHelper.getLanguage(getContext())).equals("es")) {
                PopupManager.ShowChangeLanguageWarningPopup(getActivity(),"es", languageIcons);
            }
        });

        englishLanguage.setOnClickListener(v -> {
            if (!(LocaleHelper.getLanguage(getContext())).equals("en")) {
                PopupManager.ShowChangeLanguageWarningPopup(getActivity(), "en", languageIcons);
            }
        });

        // Cambiar ubicación en donde se desea guardar las canciones en el dispositivo. Ya sea en almacenamiento interno o sd card.
        if (Utility.isDownloadLocationRemovable(getContext())) {
            radioButtonRemovable.setChecked(true);
            radioButtonInternal.setChecked(false);
        } else {
            radioButtonRemovable.setChecked(false);
            radioButtonInternal.setChecked(true);
        }

        // Mostrar la cantidad de espacio disponible y el espacio total en el almacenamiento interno y removible.
        if (getContext() != null) {
            // One entry per storage volume, with the primary volume at index 0; an entry is null
            // when its volume is not available.
            File[] externalDirs = ContextCompat.getExternalFilesDirs(getContext(), null);
            long available, total;

            // StatFs.getAvailableBytes and getTotalBytes need API 18, so on older devices both
            // free-space labels keep their layout text.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                try {
                    // For example, 5 GB free of 32 GB shows as "5 GB/32 GB".
                    available = new StatFs(externalDirs[0].getPath()).getAvailableBytes();
                    total = new StatFs(externalDirs[0].getPath()).getTotalBytes();
                    radioButtonInternalFreeSpace.setText(formatSize(available) + "/" + formatSize(total));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // The removable label is filled only when a second volume exists and external
                    // storage reports itself writable.
                    if (externalDirs.length > 1 && Utility.isExternalStorageWritable()) {
                        try {
                            if (externalDirs[1] != null) {
                                available = new StatFs(externalDirs[1].getPath()).getAvailableBytes();
                                total = new StatFs(externalDirs[1].getPath()).getTotalBytes();
                                radioButtonRemovableFreeSpace.setText(formatSize(available) + "/" + formatSize(total));
                            } else {
                                // A null second entry means no usable removable volume, so its
                                // option and label are hidden.
                                radioButtonRemovable.setVisibility(View.GONE);
                                radioButtonRemovableFreeSpace.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }

        // Evento al hacer clic en uno de los radio buttons para cambiar la ubicación del destino donde desea descargar las canciones.
        downloadLocation.setOnCheckedChangeListener((radioGroupID, checkedRadioButtonID) -> {
            switch (checkedRadioButtonID) {
                case R.id.radio_btn_internal:
                    setDownloadLocation(getActivity(), false);

                    Toast.makeText(getContext(), getString(R.string.internal_sel), Toast.LENGTH_SHORT).show();

                    break;
                case R.id.radio_btn_removable:
                    // Removable is accepted only while external storage is writable; otherwise the
                    // choice reverts to internal and the user is told no SD card is available.
                    if (Utility.isExternalStorageWritable()) {
                        setDownloadLocation(getActivity(), true);

                        Toast.makeText(getContext(), getString(R.string.removable_sel), Toast.LENGTH_SHORT).show();
                    } else {
                        radioButtonRemovable.setChecked(false);
                        radioButtonInternal.setChecked(true);

                        Toast.makeText(getContext(), getString(R.string.not_sd_card_available), Toast.LENGTH_SHORT).show();
                    }

                    break;
            }
        });

        // Opens this package's listing on Google Play through an ACTION_VIEW intent.
        goodApp.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.VelriTix.music"))));

        TextView downloadsQueue = view.findViewById(R.id.download_queue_txt);

        downloadsQueue.setOnClickListener(v -> startActivity(new Intent(getActivity(), DownloadsProgressActivity.class)));

        TextView versionTxt = view.findViewById(R.id.version_text);

        // If the package lookup fails, the version label keeps its layout text.
        try {
            if (getActivity() != null) {
                PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);

                String version = "Version: " + packageInfo.versionName;

                versionTxt.setText(version);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    /**
     * Saves the choice as a boolean, true for removable and false for internal; apply() writes it
     * in the background without blocking the UI.
     */
    private void setDownloadLocation(Activity activity, boolean removable) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();

        editor.putBoolean("download location status", removable);
        editor.apply();
    }

    /**
     * Divides by 1024 for each unit step until the value is under 1024 or TB is reached; for
     * example 1536 becomes 1.5 with " KB", giving "1.5 KB".
     */
    private String formatSize(long size) {
        float value = size;
        String suffix = null;

        // Values under 1024 keep no suffix, so 512 is shown as "512" with no unit.
        if (value >= 1024) {
            suffix = " KB";
            value /= 1024;

            if (value >= 1024) {
                suffix = " MB";
                value /= 1024;

                if (value >= 1024) {
                    suffix = " GB";
                    value /= 1024;

                    if (value >= 1024) {
                        suffix = " TB";
                        value /= 1024;
                    }
                }
            }
        }

        // A default DecimalFormat uses the device locale, so the decimal and grouping separators
        // follow that locale.
        DecimalFormat decimalFormat = new DecimalFormat();

        // Solo una posición decimal.
        decimalFormat.setMaximumFractionDigits(1);

        StringBuilder resultBuffer = new StringBuilder(decimalFormat.format(value));

        if (suffix != null) {
            resultBuffer.append(suffix);
        }

        return resultBuffer.toString();
    }
}
