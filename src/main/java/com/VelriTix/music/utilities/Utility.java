/*
 * Static helpers shared across the app, holding no state between calls. Two pairs of methods write
 * and read plain-text log files in the public Documents folder, and each method rebuilds its file
 * path on every call. Other helpers show or hide the soft keyboard, animate and resize views, and
 * tint the status and navigation bars from resources or theme attributes. The rest trigger
 * vibration, open the app's settings page and read flags from the default shared preferences. They
 * also pick the download root directory and format the current time and device details as strings.
 */
package com.VelriTix.music.utilities;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.VelriTix.music.R;
import com.VelriTix.music.singletons.MainHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utility {

    /**
     * Builds the testing log file's path. The fixed path is used only below KitKat; from KitKat
     * on, the Environment lookup replaces it. The path is logged at error level on every call, and
     * one write calls this up to three times.
     */
    private static File getDesireFileForTesting(){
        String filePath = "/storage/emulated/0/Documents";
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            filePath =  Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getPath();
        }
        Log.e("FilePath", filePath);
        return new File(filePath, "MP3teca_Error_Log.txt");
    }

    /**
     * Replaces the testing file's contents with data, because FileWriter without append mode
     * truncates an existing file. The existence check only chooses which message to log: if
     * creation fails, fileCreated stays false and the message says "updated". Any exception is
     * printed and swallowed, so callers get no failure signal.
     */
    public static void writeTextFileTesting(String data){
        try{
            boolean fileCreated = false;
            if(!getDesireFileForTesting().exists()){
                fileCreated = getDesireFileForTesting().createNewFile();
            }
            if(fileCreated){
                Log.e("FileTestingCreated", "New testing Text file Created and updated");
            }else{
                Log.e("FileTestingCreated", "Text testing file updated");
            }
            FileWriter fileWriter = new FileWriter(getDesireFileForTesting());
            BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
            bufferedWriter.write(data);
            bufferedWriter.close();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * readLine strips line terminators, so a file holding "a\nb" comes back as "ab". A missing
     * file or any read error returns "", the same result as an empty file.
     */
    public static String readTextFileTesting(){
        try(BufferedReader bufferedReader = new BufferedReader(new FileReader(getDesireFileForTesting()))){
            String line;
            StringBuilder stringBuilder = new StringBuilder();
            while((line = bufferedReader.readLine()) != null){
                stringBuilder.append(line);
            }
            return stringBuilder.toString();
        }catch(Exception e){
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Same path logic as getDesireFileForTesting; the two differ only in the file name.
     */
    private static File getDesireFile(){
        String filePath = "/storage/emulated/0/Documents";
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            filePath =  Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getPath();
        }
        Log.e("FilePath", filePath);
        return new File(filePath, "MP3teca_ARG_Log.txt");
    }

    /**
     * Same truncate-and-write steps as writeTextFileTesting, applied to the log file from
     * getDesireFile.
     */
    public static void writeTextFile(String data){
        try{
            boolean fileCreated = false;
            if(!getDesireFile().exists()){
                fileCreated = getDesireFile().createNewFile();
            }
            if(fileCreated){
                Log.e("FileCreated", "New Text file Created and updated");
            }else{
                Log.e("FileCreated", "Text file updated");
            }
            FileWriter fileWriter = new FileWriter(getDesireFile());
            BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
            bufferedWriter.write(data);
            bufferedWriter.close();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Same concatenating read as readTextFileTesting, so line breaks are lost and any failure
     * yields "".
     */
    public static String readTextFile(){
        try(BufferedReader bufferedReader = new BufferedReader(new FileReader(getDesireFile()))){
            String line;
            StringBuilder stringBuilder = new StringBuilder();
            while((line = bufferedReader.readLine()) != null){
                stringBuilder.append(line);
            }
            return stringBuilder.toString();
        }catch(Exception e){
            e.printStackTrace();
            return "";
        }
    }

    /**
     * toggleSoftInput flips the keyboard's current state, so calling this while the keyboard is
     * already showing can hide it rather than show it.
     */
    public static void showKeyboard(Context context){
        ((InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    public static void hideKeyboardFromActivity(Activity activity){
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        // With nothing focused, a new View stands in so getWindowToken can be called without a
        // null dereference.
        if(view == null) view = new View(activity);
        if(inputManager != null) inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * The keyboard is hidden using the window token of the caller-supplied view, which fragments
     * pass because they have no getCurrentFocus of their own.
     */
    public static void hideKeyboardFromFragment(Context context, View view){
        InputMethodManager input = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if(input != null)
            input.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Runs the named int property through 0, 4, 0 once over 250 ms. ObjectAnimator finds the
     * setter by name, so a property "foo" needs a setFoo(int) on the view.
     */
    public static void blinkAnim(View view, String property){
        ObjectAnimator anim = ObjectAnimator.ofInt(view, property, 0, 4, 0);
        anim.setDuration(250);
        anim.setRepeatCount(0);
        anim.start();
    }

    /**
     * Same 0, 4, 0 run as the overload above, with the duration in milliseconds chosen by the
     * caller.
     */
    public static void blinkAnim(View view, String property, int duration){
        ObjectAnimator anim = ObjectAnimator.ofInt(view, property, 0, 4, 0);
        anim.setDuration(duration);
        anim.setRepeatCount(0);
        anim.start();
    }

    /**
     * color is a color resource id, not an ARGB value; it is resolved first and then darkened.
     * Below Lollipop nothing changes.
     */
    public static void darkenStatusBar(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(darkenColor(ContextCompat.getColor(activity, color)));
        }
    }

    /**
     * Only the brightness channel is scaled: a value of 1.0 becomes 0.8 and 0.5 becomes 0.4, while
     * hue and saturation stay the same.
     */
    private static int darkenColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.8f; // valor de 0 a 1
        return Color.HSVToColor(hsv);
    }

    /**
     * Converts dp to pixels with the screen density, e.g. 24 dp at density 2.0 gives 48 px.
     */
    public static float convertToDP(Activity activity, float value){
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, activity.getResources().getDisplayMetrics());
    }

    /**
     * Both sides get the same pixel size, truncated by the int cast (10.5 px becomes 10). The view
     * must already have layout params, and requestLayout makes the new size take effect.
     */
    public static void changeViewSize(Activity activity, View view, float sizeInDP){
        view.getLayoutParams().height = (int)convertToDP(activity, sizeInDP);
        view.getLayoutParams().width = (int)convertToDP(activity, sizeInDP);
        view.requestLayout();
    }

    /**
     * Relaunches the app's launcher activity with CLEAR_TOP, then finishes the current one. If the
     * package has no launch intent, nothing happens.
     */
    public static void restartApp(Activity activity){
        Intent mStartActivity = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (mStartActivity != null) {
            mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(mStartActivity);
            activity.finish();
        }
    }

    /**
     * One-shot vibration lasting Constants.SONG_OPTIONS_VIBRATION_TIME. API 26 and up use
     * VibrationEffect with the default amplitude; older versions use the duration-only overload. A
     * missing vibrator service is skipped silently.
     */
    public static void makeVibration(Context context){
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (v != null) {
                v.vibrate(VibrationEffect.createOneShot(Constants.SONG_OPTIONS_VIBRATION_TIME, VibrationEffect.DEFAULT_AMPLITUDE));
            }
        } else {
            if (v != null) {
                v.vibrate(Constants.SONG_OPTIONS_VIBRATION_TIME);
            }
        }
    }

    public static void openAppSettingsScreen(Context context){
        Toast.makeText(context, context.getString(R.string.permanently_deny_permission_message), Toast.LENGTH_SHORT).show();

        //open the app info screen so the user can grant the required permission
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Produces a "package:<app package name>" URI, which the details-settings action uses to
        // pick which app to show.
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        context.startActivity(intent);
    }

    /**
     * Sets the fullscreen UI flag on the dialog's decor view, hiding the status bar while the
     * dialog is shown.
     */
    public static void disableStatusBarForDialog(Dialog dialog) {
        if (dialog.getWindow() != null) {
            View decorView = dialog.getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    public static void changeAndroidNavigationBarColor(Context context, Dialog dialog){
        if(dialog.getWindow() != null) {
            //Si la versión es inferior a 5.0 no lo cambiamos
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                return;
            }
            // The bar color comes from the current theme's MP3topbarcolor attribute, so it follows
            // the active theme.
            dialog.getWindow().setNavigationBarColor(colorFromAttr(context, R.attr.MP3topbarcolor));
        }
    }

    /**
     * With resolveRefs set to true, attribute references are followed to their final value, so
     * data holds the color itself when the attribute points at a color.
     */
    public static int colorFromAttr(Context context, int attrId){
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        theme.resolveAttribute(attrId, typedValue, true);
        return typedValue.data;
    }

    //Usada para obtener colores que son "siempre iguales" en nuestra app, pero que cambian dependiendo de la versión de android
    public static int getColorByVersion(Context context, int colorID, int attrID){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return ContextCompat.getColor(context, colorID);
        } else {
            return colorFromAttr(context, attrID);
        }
    }

    /**
     * Reads the "night mode status" flag from default shared preferences, false when the key is
     * absent.
     */
    public static boolean isAppInNightMode(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("night mode status", false);
    }
    public static boolean isDownloadLocationRemovable(Context context){
        //Devolverá "false" por defecto si no encuentra la llave
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("download location status", false);
    }

    //Para aplicar los colores necesarios en el refreshLayout.
    public static void changeSwipeRefreshColor(SwipeRefreshLayout swipe){
        // Arguments are color resource ids, which the layout resolves itself.
        swipe.setColorSchemeResources(R.color.refresh_arrow_dark);
        swipe.setProgressBackgroundColorSchemeResource(R.color.negro_6);
    }

    /**
     * Returns a directory path ending in "/". With the removable preference off, the primary
     * volume is used. With it on and storage mounted, index 1 is used if present and non-null,
     * else index 0. Below KitKat only the single primary directory exists.
     */
    public static String getDownloadRootLocation(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // One entry per storage volume with the primary first; an entry can be null when that
            // volume is unavailable.
            File[] androidExternalStorages = context.getExternalFilesDirs(Environment.DIRECTORY_DOWNLOADS);
            String androidRootStorage;
            if (!isDownloadLocationRemovable(context)) {
                // Concatenating a File uses its path string.
                androidRootStorage = androidExternalStorages[0] + "/";
                return androidRootStorage;
            }
            //Solo buscaremos una ubicación externa de almacenamiento si el usuario lo ha seleccionado como su ubicación preferida para descargas nuevas.
            //Verificamos si la memoria externa (SDCard) está disponible
            //Si no hay una segunda ubicación extra disponible o no se puede escribir en ella, usaremos la primera ruta de almacenamiento que siempre estará disponible (y ha sido siempre usada)
            if (isExternalStorageWritable()) {
                //Hay una SDCard real insertada (no solo espacio externo emulado).
                if (androidExternalStorages.length > 1 && androidExternalStorages[1] != null)
                    androidRootStorage = androidExternalStorages[1] + "/";
                else
                    androidRootStorage = androidExternalStorages[0] + "/";

                return androidRootStorage;
            }

            else
                androidRootStorage = androidExternalStorages[0] + "/";

            return androidRootStorage;
        } else{
            //Código para versiones inferiores a KitKat (19).
            return context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/";
        }
    }

    /**
     * Only MEDIA_MOUNTED (read-write) returns true; a read-only mount returns false.
     */
    public static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    public static String getActualDateAndTime(){
        // Gives day/month/year, then time on a 12-hour clock with an AM/PM marker, in the device's
        // default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy - hh:mm a", Locale.getDefault());
        Date currentTime = new Date();
        return sdf.format(currentTime);
    }

    public static int getCurrentTimeNumber(){
        // Ten digits: year, month, day, then the hour on a 12-hour clock, so 1 AM and 1 PM give
        // the same number.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddhh", Locale.getDefault());
        Date currentTime = new Date();
        return Integer.parseInt(sdf.format(currentTime));
    }

    public static String obtenerInfoDeDispositivo(){
        String versionSO = Build.VERSION.RELEASE;
        String fabricante = Build.MANUFACTURER;
        String modelo = Build.DEVICE;
        // The check is case-sensitive; with manufacturer "abc" and device "abc123", only "Abc123"
        // is returned and the version fields are left out.
        if (modelo.startsWith(fabricante)) {
            return primeraLetraMayuscula(modelo);
        }
        // The app version values are read from static fields on MainHelper at call time.
        return "Dispositivo: " + primeraLetraMayuscula(fabricante) + " " + modelo + " ||| Android version: " + versionSO + " ||| appVersionCode: " + MainHelper.appVersionCode + " ||| appVersionName: " + MainHelper.appVersionName;
    }

    /**
     * Upper-cases the first character only, so "xyz" becomes "Xyz". A string that already starts
     * upper-case is returned as it is, and null or empty gives "".
     */
    private static String primeraLetraMayuscula(String s) {
        if (s == null || s.length() == 0) return "";

        char primerCaracter = s.charAt(0);
        return Character.isUpperCase(primerCaracter) ? s : Character.toUpperCase(primerCaracter) + s.substring(1);
    }
}
