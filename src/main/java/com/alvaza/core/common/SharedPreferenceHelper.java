/*
 * Reads and writes app settings in one private SharedPreferences file, both as generic typed
 * key-value pairs and as a fixed set of white-label keys. The two white-label writers flatten
 * either a WhiteLabeling or a WhiteLabel into those keys, passing colors through setColorFormat.
 * getWhireLabeling rebuilds a WhiteLabeling from the keys, using defaults for absent ones, and
 * getWhireLabel copies that result into a WhiteLabel. Every write is committed before its method
 * returns, so a read right after a write sees the new value. Loading frames are kept as a string
 * set and re-sorted on read, because a set keeps no order.
 */
package com.alvaza.core.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.alvaza.core.WhiteLabel.WhiteLabel;
import com.alvaza.core.http.model.WhiteLabeling;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

public class SharedPreferenceHelper {

    /**
     * Every method opens this one file in private mode, so the generic setters and getters share
     * keys with the white-label methods: writing "themecolor" through setSharedPreferenceString
     * changes what getWhireLabel_ThemeColor returns.
     */
    private static final String PREF_FILE = "PREF";

    public static void setSharedPreferenceString(Context context, String key, String value) {
        SharedPreferences settings = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        // commit() writes to disk before returning and yields a success flag, which is discarded
        // here; the same holds for every writer in this class.
        editor.commit();
    }

    public static void setSharedPreferenceInt(Context context, String key, int value) {
        SharedPreferences settings = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static void setSharedPreferenceBoolean(Context context, String key, boolean value) {
        SharedPreferences settings = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static String getSharedPreferenceString(Context context, String key, String defValue) {
        SharedPreferences settings = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        // Returns defValue only when the key is absent; a key stored under another type makes
        // SharedPreferences throw ClassCastException rather than fall back, and the same applies
        // to the int and boolean getters below.
        String value = settings.getString(key, defValue);
        return value;
    }

    public static int getSharedPreferenceInt(Context context, String key, int defValue) {
        SharedPreferences settings = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        int value = settings.getInt(key, defValue);
        return value;
    }

    public static boolean getSharedPreferenceBoolean(Context context, String key, boolean defValue) {
        SharedPreferences settings = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        boolean value = settings.getBoolean(key, defValue);
        return value;
    }

    /**
     * Expects getValue(), its logo, menu and loading parts, and the images list to be non-null; a
     * null among them throws before commit, so no key is written. A color that fails
     * setColorFormat is put as null, which SharedPreferences treats as removing the key, so
     * readers then get their defaults.
     */
    public static void setWhireLabeling(Context ctx, WhiteLabeling WhiteLabelValue) {
        if(WhiteLabelValue != null) {
            SharedPreferences uiSettingValue = ctx.getSharedPreferences(PREF_FILE, ctx.MODE_PRIVATE);
            SharedPreferences.Editor tEdit = uiSettingValue.edit();
            tEdit.putString("version", WhiteLabelValue.getValue().getVersion());
            tEdit.putString("themecolor", setColorFormat(WhiteLabelValue.getValue().getColor()));
            tEdit.putBoolean("showSetting", WhiteLabelValue.getValue().getShowSetting());
            tEdit.putBoolean("useDeviceLog", WhiteLabelValue.getValue().getUseDeviceLog());

            tEdit.putString("logo_type", WhiteLabelValue.getValue().getLogo().getType());
            tEdit.putString("logo_whiteLogoImageUrl", WhiteLabelValue.getValue().getLogo().getWhiteLogoImageUrl());
            tEdit.putString("logo_colorLogoImageUrl", WhiteLabelValue.getValue().getLogo().getColorLogoImageUrl());
            tEdit.putString("logo_text", WhiteLabelValue.getValue().getLogo().getText());

            tEdit.putBoolean("showMenuButton", WhiteLabelValue.getValue().getMenu().getShowMenuButton());
            tEdit.putBoolean("showMenuButton_home", WhiteLabelValue.getValue().getMenu().getHome());
            tEdit.putBoolean("showMenuButton_back", WhiteLabelValue.getValue().getMenu().getBack());
            tEdit.putBoolean("showMenuButton_setting", WhiteLabelValue.getValue().getMenu().getSetting());
            tEdit.putBoolean("showMenuButton_mam", WhiteLabelValue.getValue().getMenu().getMam());
            tEdit.putBoolean("showMenuButton_myInfo", WhiteLabelValue.getValue().getMenu().getMyInfo());

            tEdit.putInt("load_frame_count", WhiteLabelValue.getValue().getLoading().getCount());
            Set<String> set = new HashSet<String>();
            // Copying into a set drops duplicate frame names and their order, while
            // load_frame_count is stored from getCount() as given, so the two can differ: images
            // [a, a, b] with count 3 store a set of 2 names and a count of 3.
            set.addAll(WhiteLabelValue.getValue().getLoading().getImages());
            tEdit.putStringSet("load_frame", set);
            tEdit.putString("load_backgroundImage", WhiteLabelValue.getValue().getLoading().getBackgroundImage());
            tEdit.putString("load_backgroundColor", setColorFormat(WhiteLabelValue.getValue().getLoading().getBackgroundColor()));
            tEdit.commit();
        }
    }

    /**
     * The same keys as the WhiteLabeling form, written from the white-label settings the launcher
     * parses. A null argument writes nothing.
     */
    public static void setWhireLabeling(Context ctx, WhiteLabel tWhiteLabel) {
        if(tWhiteLabel != null) {
            SharedPreferences.Editor tEdit = ctx.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).edit();
            tEdit.putString("version", tWhiteLabel.version);
            // Both colors pass through setColorFormat here too, so "ff8800" is stored as "#ff8800"
            // and a value that fails the check removes the key.
            tEdit.putString("themecolor", setColorFormat(tWhiteLabel.themeColor));
            tEdit.putBoolean("showSetting", tWhiteLabel.showSetting);
            tEdit.putBoolean("useDeviceLog", tWhiteLabel.useDeviceLog);

            tEdit.putString("logo_type", tWhiteLabel.logo_type);
            tEdit.putString("logo_whiteLogoImageUrl", tWhiteLabel.logo_whiteLogoImageUrl);
            tEdit.putString("logo_colorLogoImageUrl", tWhiteLabel.logo_colorLogoImageUrl);
            tEdit.putString("logo_text", tWhiteLabel.logo_text);

            tEdit.putBoolean("showMenuButton", tWhiteLabel.showMenuButton);
            tEdit.putBoolean("showMenuButton_home", tWhiteLabel.showMenuButton_home);
            tEdit.putBoolean("showMenuButton_back", tWhiteLabel.showMenuButton_back);
            tEdit.putBoolean("showMenuButton_setting", tWhiteLabel.showMenuButton_setting);
            tEdit.putBoolean("showMenuButton_mam", tWhiteLabel.showMenuButton_mam);
            tEdit.putBoolean("showMenuButton_myInfo", tWhiteLabel.showMenuButton_myInfo);

            tEdit.putInt("load_frame_count", tWhiteLabel.load_frame_count);
            // new HashSet needs load_frame_list to be non-null; as in the other writer, order and
            // duplicates are lost here.
            tEdit.putStringSet("load_frame", new HashSet<String>(tWhiteLabel.load_frame_list));
            tEdit.putString("load_backgroundImage", tWhiteLabel.load_backgroundImage);
            tEdit.putString("load_backgroundColor", setColorFormat(tWhiteLabel.load_backgroundColor));
            tEdit.commit();
        }
    }

    /**
     * The WhiteLabel form of getWhireLabeling, read from the same keys.
     */
    public static WhiteLabel getWhireLabel(Context context) {
        // Builds on getWhireLabeling, so absent keys carry its defaults (true flags, logo_type
        // "none", count 0) into the WhiteLabel; colors come back exactly as stored.
        WhiteLabeling tStored = getWhireLabeling(context);
        WhiteLabel tWhiteLabel = new WhiteLabel();
        tWhiteLabel.version = tStored.getValue().getVersion();
        tWhiteLabel.themeColor = tStored.getValue().getColor();
        tWhiteLabel.showSetting = tStored.getValue().getShowSetting();
        tWhiteLabel.useDeviceLog = tStored.getValue().getUseDeviceLog();
        tWhiteLabel.logo_type = tStored.getValue().getLogo().getType();
        tWhiteLabel.logo_whiteLogoImageUrl = tStored.getValue().getLogo().getWhiteLogoImageUrl();
        tWhiteLabel.logo_colorLogoImageUrl = tStored.getValue().getLogo().getColorLogoImageUrl();
        tWhiteLabel.logo_text = tStored.getValue().getLogo().getText();
        tWhiteLabel.showMenuButton = tStored.getValue().getMenu().getShowMenuButton();
        tWhiteLabel.showMenuButton_home = tStored.getValue().getMenu().getHome();
        tWhiteLabel.showMenuButton_back = tStored.getValue().getMenu().getBack();
        tWhiteLabel.showMenuButton_setting = tStored.getValue().getMenu().getSetting();
        tWhiteLabel.showMenuButton_mam = tStored.getValue().getMenu().getMam();
        tWhiteLabel.showMenuButton_myInfo = tStored.getValue().getMenu().getMyInfo();
        tWhiteLabel.load_frame_count = tStored.getValue().getLoading().getCount();
        // new ArrayList copies the sorted frame list, so later changes to
        // tWhiteLabel.load_frame_list do not reach tStored.
        tWhiteLabel.load_frame_list = new ArrayList<>(tStored.getValue().getLoading().getImages());
        tWhiteLabel.load_backgroundImage = tStored.getValue().getLoading().getBackgroundImage();
        tWhiteLabel.load_backgroundColor = tStored.getValue().getLoading().getBackgroundColor();
        return tWhiteLabel;
    }

    public static WhiteLabeling getWhireLabeling(Context context) {
        // Fills the nested value, logo, menu and loading objects of a fresh WhiteLabeling through
        // their setters, so it depends on the WhiteLabeling constructor creating those nested
        // objects.
        WhiteLabeling tWhiteLabel = new WhiteLabeling();
        SharedPreferences settings = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        tWhiteLabel.getValue().setVersion(settings.getString("version", null));
        tWhiteLabel.getValue().setColor(settings.getString("themecolor", null));
        // Absent flags default to true, so a file never written by setWhireLabeling shows the
        // setting and every menu button.
        tWhiteLabel.getValue().setShowSetting(settings.getBoolean("showSetting", true));
        tWhiteLabel.getValue().setUseDeviceLog(settings.getBoolean("useDeviceLog", true));

        // logo_type falls back to "none", while the logo URLs and text fall back to null.
        tWhiteLabel.getValue().getLogo().setType(settings.getString("logo_type", "none"));
        tWhiteLabel.getValue().getLogo().setWhiteLogoImageUrl(settings.getString("logo_whiteLogoImageUrl", null));
        tWhiteLabel.getValue().getLogo().setColorLogoImageUrl(settings.getString("logo_colorLogoImageUrl", null));
        tWhiteLabel.getValue().getLogo().setText(settings.getString("logo_text", null));


        tWhiteLabel.getValue().getMenu().setShowMenuButton(settings.getBoolean("showMenuButton", true));
        tWhiteLabel.getValue().getMenu().setHome(settings.getBoolean("showMenuButton_home", true));
        tWhiteLabel.getValue().getMenu().setBack(settings.getBoolean("showMenuButton_back", true));
        tWhiteLabel.getValue().getMenu().setSetting(settings.getBoolean("showMenuButton_setting", true));
        tWhiteLabel.getValue().getMenu().setMam(settings.getBoolean("showMenuButton_mam", true));
        tWhiteLabel.getValue().getMenu().setMyInfo(settings.getBoolean("showMenuButton_myInfo", true));



        // A count of 0 is returned when no frame count has been stored.
        tWhiteLabel.getValue().getLoading().setCount(settings.getInt("load_frame_count", 0));

        // With no stored set, setImages is not called and the loading images stay as the new
        // WhiteLabeling left them.
        Set<String> set = settings.getStringSet("load_frame", null);

        if(set != null) {
            List<String> Temp = new ArrayList<>(set);
            // Set order is unspecified, so frames are sorted to get a repeatable order: shorter
            // strings first, then lexical, so "frame2" comes before "frame10".
            Collections.sort(Temp, new Comparator<String>() {
                @Override
                public int compare(String a, String b) {
                    // Lengths are non-negative, so the subtraction cannot overflow; equal lengths
                    // fall back to String.compareTo, so [frame10, frame2, frame1] sorts to
                    // [frame1, frame2, frame10].
                    return a.length() != b.length() ? a.length() - b.length() : a.compareTo(b);
                }
            });
            tWhiteLabel.getValue().getLoading().setImages(Temp);
        }

        tWhiteLabel.getValue().getLoading().setBackgroundImage(settings.getString("load_backgroundImage", null));
        tWhiteLabel.getValue().getLoading().setBackgroundColor(settings.getString("load_backgroundColor", null));

        return tWhiteLabel;
    }

    /**
     * Returns null for null, empty, or any character outside 0-9, a-f and A-F after an optional
     * leading "#". Otherwise it prefixes "#" where there is none. Length is not checked: "ff8800"
     * and "#ff8800" give "#ff8800", and "abc" gives "#abc".
     */
    public static String setColorFormat(String Color){
        String mColor;
        // Pattern.matches tests the whole string, and the null check comes first because matches
        // would throw on null. A lone "#" passes every test and is returned unchanged.
        boolean tPatternCheck = Color != null && Pattern.matches("^#?[a-fA-F0-9]*$", Color);
        if(Color == null || Color.isEmpty() || Color.trim().length() <= 0 || tPatternCheck != true){
            mColor = null;
        }else{
            if(Color.startsWith("#")){
                mColor = Color;
            }else{
                mColor = "#"+Color;
            }
        }
        return mColor;
    }

    public static void setWhireLabel_ThemeColor(Context ctx, String tThemeColor){
        SharedPreferences uiSettingValue = ctx.getSharedPreferences(PREF_FILE, ctx.MODE_PRIVATE);
        SharedPreferences.Editor tEdit = uiSettingValue.edit();

        // Stored as given, without setColorFormat, so "ff8800" is read back as "ff8800" rather
        // than "#ff8800".
        tEdit.putString("themecolor", tThemeColor);
        tEdit.commit();
    }

    public static String getWhireLabel_ThemeColor(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        // "#666666" is returned only when themecolor is absent, which includes after a white-label
        // writer put a null color.
        return settings.getString("themecolor", "#666666");
    }

    public static String getWhireLabel_Version(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        // Null until one of the white-label writers has stored a version.
        return settings.getString("version", null);
    }

    public static void removeSharedPreference(Context context, String key) {
        SharedPreferences settings = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Because all keys share PREF_FILE, this can also clear a single white-label key, after
        // which getWhireLabeling uses that key's default.
        editor.remove(key);
        editor.commit();
    }
}
