/*
 * Models branding settings: the loading screen, menu flags, logo, message, version, color and two
 * switches, each mapped to a JSON key through Gson's SerializedName. Loading, Menu and Logo are
 * inner classes created by field initializers, so the nested objects exist from construction.
 * Getters hand back those live objects, and setters replace them. The int result comes from Value.
 */
package com.alvaza.core.http.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class WhiteLabelingValue extends Value {

    @SerializedName("loading")
    @Expose
    Loading loading = new Loading();
    /**
     * The default Menu has every flag false until data or a setter changes it.
     */
    @SerializedName("menu")
    @Expose
    Menu menu = new Menu();
    @SerializedName("logo")
    @Expose
    Logo logo = new Logo();
    /**
     * Left null when not supplied; toString prints it without quotes, unlike version and color.
     */
    @SerializedName("message")
    @Expose
    String message;
    @SerializedName("version")
    @Expose
    String version;
    /**
     * Unset booleans read false, so a missing key and an explicit false look the same.
     */
    @SerializedName("showSetting")
    @Expose
    boolean showSetting;
    @SerializedName("color")
    @Expose
    String color;
    @SerializedName("useDeviceLog")
    @Expose
    boolean useDeviceLog;

    /**
     * Returns the int result inherited from Value; the getResult of WhiteLabeling returns a
     * String, so the two are separate values.
     */
    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public boolean getShowSetting() {
        return showSetting;
    }

    public void setShowSetting(boolean showSetting) {
        this.showSetting = showSetting;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public boolean getUseDeviceLog() {
        return useDeviceLog;
    }

    public void setUseDeviceLog(boolean useDeviceLog) {
        this.useDeviceLog = useDeviceLog;
    }
    /**
     * Returns the held Logo, not a copy, so edits made through it change this object.
     */
    public Logo getLogo() {
        return logo;
    }

    public void setLogo(Logo logo) {
        this.logo = logo;
    }

    public Menu getMenu() {
        return menu;
    }

    public void setMenu(Menu menu) {
        this.menu = menu;
    }

    public Loading getLoading() {
        return loading;
    }

    public void setLoading(Loading loading) {
        this.loading = loading;
    }

    /**
     * Requires logo, menu and loading to be non-null, because it calls toString on each of them;
     * the field initializers set all three, and a null from a setter or deserializer makes this
     * throw NullPointerException. Logo, Menu and Loading do not override toString, so they print
     * in Object's class-name-and-hash form.
     */
    @Override
    public String toString() {
        return "WhiteLabelingValue{" +
                "result=" + result +
                ", message=" + message +
                ", version='" + version + '\'' +
                ", showSetting='" + showSetting + '\'' +
                ", color='" + color + '\'' +
                ", useDeviceLog='" + useDeviceLog + '\'' +
                ", logo='" + logo.toString() + '\'' +
                ", menu='" + menu.toString() + '\'' +
                ", loading=" + loading.toString() +
                '}';
    }

    /**
     * Inner rather than static, so each Loading belongs to an enclosing WhiteLabelingValue and is
     * created here by its field initializer.
     */
    public class Loading{
        @SerializedName("backgroundImage")
        @Expose
        private String backgroundImage;

        @SerializedName("backgroundColor")
        @Expose
        private String backgroundColor;

        /**
         * Starts as an empty list rather than null; count is stored separately, and nothing here
         * keeps it equal to images.size().
         */
        @SerializedName("images")
        @Expose
        private List<String> images = new ArrayList<>();

        @SerializedName("count")
        @Expose
        private int count;

        public String getBackgroundImage() {
            return backgroundImage;
        }

        public void setBackgroundImage(String backgroundImage) {
            this.backgroundImage = backgroundImage;
        }

        public String getBackgroundColor() {
            return backgroundColor;
        }

        public void setBackgroundColor(String backgroundColor) {
            this.backgroundColor = backgroundColor;
        }

        /**
         * Returns the list itself, so adding to it changes this object.
         */
        public List<String> getImages() {
            return images;
        }

        /**
         * Accepts null, which replaces the empty default list.
         */
        public void setImages(List<String> images) {
            this.images = images;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }
    }
    /**
     * Holds six on-off menu switches, each false until set, read with get-prefixed accessors
     * rather than is-prefixed ones.
     */
    public class Menu {

        @SerializedName("mam")
        @Expose
        private boolean mam;
        @SerializedName("back")
        @Expose
        private boolean back;
        @SerializedName("home")
        @Expose
        private boolean home;
        @SerializedName("myInfo")
        @Expose
        private boolean myInfo;
        @SerializedName("showMenuButton")
        @Expose
        private boolean showMenuButton;
        @SerializedName("setting")
        @Expose
        private boolean setting;

        public boolean getShowMenuButton() {
            return showMenuButton;
        }

        public void setShowMenuButton(boolean showMenuButton) {
            this.showMenuButton = showMenuButton;
        }

        public boolean getHome() {
            return home;
        }

        public void setHome(boolean home) {
            this.home = home;
        }

        public boolean getBack() {
            return back;
        }

        public void setBack(boolean back) {
            this.back = back;
        }

        public boolean getSetting() {
            return setting;
        }

        public void setSetting(boolean setting) {
            this.setting = setting;
        }

        public boolean getMam() {
            return mam;
        }

        public void setMam(boolean mam) {
            this.mam = mam;
        }

        public boolean getMyInfo() {
            return myInfo;
        }

        public void setMyInfo(boolean myInfo) {
            this.myInfo = myInfo;
        }

    }
    /**
     * Holds four text settings for the logo, each null until set; type is a plain String, not a
     * fixed set of values.
     */
    public class Logo {

        @SerializedName("text")
        @Expose
        private String text;
        @SerializedName("type")
        @Expose
        private String type;
        @SerializedName("whiteLogoImageUrl")
        @Expose
        private String whiteLogoImageUrl;
        @SerializedName("colorLogoImageUrl")
        @Expose
        private String colorLogoImageUrl;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getWhiteLogoImageUrl() {
            return whiteLogoImageUrl;
        }

        public void setWhiteLogoImageUrl(String whiteLogoImageUrl) {
            this.whiteLogoImageUrl = whiteLogoImageUrl;
        }

        public String getColorLogoImageUrl() {
            return colorLogoImageUrl;
        }

        public void setColorLogoImageUrl(String colorLogoImageUrl) {
            this.colorLogoImageUrl = colorLogoImageUrl;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

    }
}
