package com.VelriTix.music.singletons;

/**
 * Static flags shared across screens; both start false until set.
 */
public class NAVIGATIONHANDLER {
    //To know if you are in the main activity from artists activity or not, and then maybe change the text of the headerNameTxt
    public static boolean changeDrawerBtnToGoHome;
    //To know if search is back from a searched item and when pressing the back key from the main activity after that goes to home fragment.
    public static boolean isBackFromAppLogo;

}
