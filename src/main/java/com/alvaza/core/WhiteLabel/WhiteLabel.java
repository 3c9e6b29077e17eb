/*
 * Holds the white-label theme settings, such as version, theme color, logo, menu-button visibility
 * and loading frames, plus a static helper that darkens or lightens a hex color. The static flags
 * NOT_WORK and REG_COMPONENT_SET are shared by every instance, and WhiteLabelBaseActivity reads
 * them to decide whether to theme views, and which ones.
 */
package com.alvaza.core.WhiteLabel;

import android.graphics.Color;

import java.util.ArrayList;

/**
 * White Labeling 데이터 클래스
 */
public class WhiteLabel {
    /**
     * Ratio passed to colorLuminance for the pressed, focused and checked shade; -0.20 scales each
     * channel to 80%.
     */
    public static final double HIGHLIGHT_DARK = -0.20;
    public static final double HIGHLIGHT_LIGHT_DARK = -0.03;
    public static final String LOGO_TYPE_TEXT = "text", LOGO_TYPE_IMAGE = "image", LOGO_TYPE_NONE  = "none";

    /**
     * Set by WhiteLabelBaseActivity.onCreate; while true, every theming method there returns
     * without touching views.
     */
    public static boolean NOT_WORK = false;
    public static boolean REG_COMPONENT_SET = true;

    /**
     * 색상값에 따라 Light/Dark추천색상 구하기
     * @param color 기준색상
     * @param ratio 적용비율
     * @return 변환된 색상값
     */
    public static int colorLuminance(String color, float ratio) {
        // Reads the first six characters after removing '#' as RRGGBB and moves each channel by
        // channel*ratio, clamped to 0..255. Example: "#336699" with ratio -0.20 gives 51→41,
        // 102→82, 153→122, so "#29527a". Fewer than six hex digits makes substring throw.
        String tStr = "#";
        String tCol = color.replaceAll("#", "").trim();
        for (int i=0; 3>i; i++) {
            int tValue = Integer.parseInt(tCol.substring(i*2, i*2+2), 16);
            tValue = (int) Math.round( Math.min( Math.max(0, tValue + (tValue*ratio)), 255 ));
            tStr += String.format("%02x", tValue);
        }
        return  Color.parseColor(tStr);
    }

    public String version = "1.0";
    public String themeColor = "";
    public boolean showSetting = false, useDeviceLog = false;
    public String logo_type = LOGO_TYPE_TEXT, logo_whiteLogoImageUrl = "", logo_colorLogoImageUrl = "", logo_text = "KEMP";
    public boolean showMenuButton = true, showMenuButton_home = true, showMenuButton_back = true, showMenuButton_setting = true, showMenuButton_mam = true, showMenuButton_myInfo = true;

    // 로딩 frame 개수, 이미지
    public int load_frame_count  = 5;
    /**
     * Field initializers run in order, so this copies themeColor's initial value "" at
     * construction and does not follow later changes to themeColor.
     */
    public String load_backgroundImage = "", load_backgroundColor = themeColor;
    public ArrayList<String> load_frame_list = new ArrayList<>();
}
