/*
 * Recolors an activity's view tree with the theme color from the stored white-label settings.
 * onCreate loads the settings and sets the static WhiteLabel.NOT_WORK flag when the version or
 * theme color is missing. The setContentView overload and the setWhiteLabel overloads then return
 * early, or optionally paint the status bar and hand the content view to findChildView.
 * findChildView walks the tree recursively, tinting text inputs, switches, edit texts and plain
 * buttons with the theme color and a 20% darker shade. Which views are tinted depends on
 * mRegResOnly and the id array a caller registered, so ids must be registered before or during the
 * walk.
 */
package com.alvaza.core.WhiteLabel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.alvaza.core.common.SharedPreferenceHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class WhiteLabelBaseActivity extends AppCompatActivity {
    protected WhiteLabel mWhiteLabelValue;
    /**
     * Copied from the static flag when the activity is constructed; true limits tinting to views
     * whose ids are in mComponent_resID.
     */
    private boolean mRegResOnly = WhiteLabel.REG_COMPONENT_SET;
    /**
     * Ids registered through setContentView(int, int[]) or setWhiteLabel(Context, int[]); null or
     * empty means no view matches.
     */
    private int[] mComponent_resID;

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // themeColor Valutation
        mWhiteLabelValue = SharedPreferenceHelper.getWhireLabel(this);
        // NOT_WORK is static, so the result computed by the most recently created activity governs
        // every instance.
        if(  (mWhiteLabelValue.version == null) || mWhiteLabelValue.version.isEmpty() ||
                ( mWhiteLabelValue.themeColor == null || mWhiteLabelValue.themeColor.isEmpty() ) ) {
            WhiteLabel.NOT_WORK = true;
        } else {
            WhiteLabel.NOT_WORK = false;
        }
    }

    /**
     * Inflates the layout first so findViewById can reach it, then stores the ids and themes the
     * tree. The ids are stored only when theming is active.
     */
    public void setContentView(int layoutResID, int[] tComponentResID) {
        super.setContentView(layoutResID);

        if (WhiteLabel.NOT_WORK || (mWhiteLabelValue.themeColor == null) || mWhiteLabelValue.themeColor.isEmpty()) {
            return;
        }

        mComponent_resID = tComponentResID;

        ViewGroup tViewGroup = (ViewGroup) findViewById(android.R.id.content);
        // With exactly one child, passing the content view lets findChildView check that child's
        // own id. Otherwise each direct child is cast to ViewGroup, which throws for a plain View,
        // and only the descendants of those children are checked.
        if (tViewGroup.getChildCount() == 1) {
            findChildView(tViewGroup);
        } else {
            for (int i=0; tViewGroup.getChildCount()>i; i++) {
                ViewGroup tVG = (ViewGroup) tViewGroup.getChildAt(i);
                findChildView(tVG);
            }
        }
    }

    protected void setWhiteLabelManually() {}

    /**
     * Reuses whatever ids were registered earlier. If none were registered and mRegResOnly is
     * true, no view is tinted and only the status bar changes.
     */
    protected void setWhiteLabel(Context tCtx) {
        if (WhiteLabel.NOT_WORK || (mWhiteLabelValue.themeColor == null) || mWhiteLabelValue.themeColor.isEmpty()) {
            return;
        }

        ViewGroup tViewGroup = (ViewGroup) findViewById(android.R.id.content);

        if( (mWhiteLabelValue.themeColor != null) && (Build.VERSION.SDK_INT >= 21) ) {
            Window window = getWindow();
            // setStatusBarColor only takes effect when the window draws system bar backgrounds and
            // the status bar is not translucent, so both flags are adjusted first.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor( Color.parseColor(mWhiteLabelValue.themeColor) );
        }

        if (tViewGroup.getChildCount() == 1) {
            findChildView(tViewGroup);
        } else {
            for (int i=0; tViewGroup.getChildCount()>i; i++) {
                ViewGroup tVG = (ViewGroup) tViewGroup.getChildAt(i);
                findChildView(tVG);
            }
        }
    }

    /**
     * Same as setWhiteLabel(Context), but it also replaces the registered id list before the walk.
     */
    protected void setWhiteLabel(Context ctx, int[] tComponentResID) {
        if (WhiteLabel.NOT_WORK || (mWhiteLabelValue.themeColor == null) || mWhiteLabelValue.themeColor.isEmpty()) {
          return;
        }

        mComponent_resID = tComponentResID;

        ViewGroup tViewGroup = (ViewGroup) findViewById(android.R.id.content);

        if( (mWhiteLabelValue.themeColor != null) && (Build.VERSION.SDK_INT >= 21) ) {
          Window window = getWindow();
          window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
          window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
          window.setStatusBarColor( Color.parseColor(mWhiteLabelValue.themeColor) );
        }

        if (tViewGroup.getChildCount() == 1) {
            findChildView(tViewGroup);
        } else {
            for (int i=0; tViewGroup.getChildCount()>i; i++) {
                ViewGroup tVG = (ViewGroup) tViewGroup.getChildAt(i);
                findChildView(tVG);
            }
        }
    }

    /**
     * Themes an arbitrary view group rather than the activity content. Only NOT_WORK is checked,
     * so it depends on onCreate having rejected an empty or null theme color, because
     * Color.parseColor throws on such a value.
     */
    @SuppressLint("ResourceType")
    protected void setWhiteLabel(ViewGroup tViewGroup) {
        if (WhiteLabel.NOT_WORK) {
            return;
        }

        // My option Set
        if( Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.parseColor(mWhiteLabelValue.themeColor));
        }

        if (tViewGroup.getChildCount() == 1) {
            findChildView(tViewGroup);
        } else {
            for (int i=0; tViewGroup.getChildCount()>i; i++) {
                ViewGroup tVG = (ViewGroup) tViewGroup.getChildAt(i);
                findChildView(tVG);
            }
        }
    }

    private void findChildView(ViewGroup tVG) {
        // Both colors are recomputed at each recursion level. For example, "#336699" gives a
        // darker shade of "#29527a".
        int tCol = Color.parseColor(mWhiteLabelValue.themeColor), tLightDarkCol = WhiteLabel.colorLuminance(mWhiteLabelValue.themeColor, (float) WhiteLabel.HIGHLIGHT_DARK);
        int size = tVG.getChildCount();

        for (int j = 0; size > j; j++) {
            View v = tVG.getChildAt(j);

            // A view with no id reports View.NO_ID and matches only when mRegResOnly is false.
            // Unmatched views are left untinted, but their children are still searched.
            if ((!mRegResOnly) || containRegistResID(v.getId()) ) {
                if (v instanceof TextInputLayout) {
                    EditText tEditText = ((TextInputLayout)v).getEditText();

                    // The EditText inside the layout gets the theme tint and an SRC_ATOP color
                    // filter on its mutated background.
                    Drawable under_background = tEditText.getBackground(); // get the background
                    DrawableCompat.setTint(under_background, tCol); // the color u r tinting to
                    ((TextInputLayout) v).getEditText().setBackground(under_background); // set the new color

                    ((TextInputLayout) v).getEditText().getBackground().mutate().setColorFilter(tCol, PorterDuff.Mode.SRC_ATOP);


                    // Reads TextView's private cursor and selection-handle resource ids, loads
                    // those drawables, tints them with SRC_IN so only their opaque pixels take the
                    // color, and stores them in the Editor's mCursorDrawable. Any failure, such as
                    // a field missing on the running platform, a zero resource id or a null
                    // editor, is swallowed and leaves the default cursor.
                    try {
                        Field fCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
                        fCursorDrawableRes.setAccessible(true);
                        int mCursorDrawableRes = fCursorDrawableRes.getInt(tEditText);

                        Field fCursorDrawableLeftRes = TextView.class.getDeclaredField("mTextSelectHandleLeftRes");
                        fCursorDrawableLeftRes.setAccessible(true);
                        int mCursorDrawableLeftRes = fCursorDrawableLeftRes.getInt(tEditText);

                        Field fCursorDrawableRightRes = TextView.class.getDeclaredField("mTextSelectHandleRightRes");
                        fCursorDrawableRightRes.setAccessible(true);
                        int mCursorDrawableRightRes = fCursorDrawableRightRes.getInt(tEditText);

                        Field fCursorDrawableOneRes = TextView.class.getDeclaredField("mTextSelectHandleRes");
                        fCursorDrawableOneRes.setAccessible(true);
                        int mCursorDrawableOneRes = fCursorDrawableOneRes.getInt(tEditText);

                        Field fEditor = TextView.class.getDeclaredField("mEditor");
                        fEditor.setAccessible(true);
                        Object editor = fEditor.get(tEditText);

                        Class<?> clazz = editor.getClass();
                        Field fCursorDrawable = clazz.getDeclaredField("mCursorDrawable");
                        fCursorDrawable.setAccessible(true);

                        // The order is cursor, then left handle, right handle and single handle,
                        // which matches the four resource ids read above.
                        Drawable[] drawables = new Drawable[4];
                        Resources res = tEditText.getContext().getResources();
                        drawables[0] = res.getDrawable(mCursorDrawableRes);
                        drawables[1] = res.getDrawable(mCursorDrawableLeftRes);
                        drawables[2] = res.getDrawable(mCursorDrawableRightRes);
                        drawables[3] = res.getDrawable(mCursorDrawableOneRes);
                        drawables[0].setColorFilter(tCol, PorterDuff.Mode.SRC_IN);
                        drawables[1].setColorFilter(tCol, PorterDuff.Mode.SRC_IN);
                        drawables[2].setColorFilter(tCol, PorterDuff.Mode.SRC_IN);
                        drawables[3].setColorFilter(tCol, PorterDuff.Mode.SRC_IN);
                        fCursorDrawable.set(editor, drawables);

                    } catch (Throwable ignored) {
                    }

                    // Replaces TextInputLayout's private focused label color and calls
                    // updateLabelState(true) so the floating label redraws immediately. The lookup
                    // uses the runtime class, so on a subclass the field is not found and the
                    // stack trace is printed.
                    try {
                        Field field = (((TextInputLayout) v).getClass()).getDeclaredField("mFocusedTextColor");
                        field.setAccessible(true);

                        // An empty state set matches every state, so the focused label is always
                        // the theme color.
                        int[][] states = new int[][]{new int[]{}};
                        int[] colors = new int[]{
                                tCol
                        };

                        ColorStateList myList = new ColorStateList(states, colors);
                        field.set((TextInputLayout) v, myList);

                        Method method = (((TextInputLayout) v).getClass()).getDeclaredMethod("updateLabelState", boolean.class);
                        method.setAccessible(true);
                        method.invoke((TextInputLayout) v, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    Drawable background = tEditText.getBackground().mutate();
                    // ColorStateList uses the first entry whose states all match. Pressed,
                    // focused, activated, active or selected therefore gets the darker shade, and
                    // the final empty entry supplies the theme color otherwise.
                    int[][] bg_state = new int[][]{
                            new int[]{android.R.attr.state_pressed},
                            new int[]{android.R.attr.state_focused},
                            new int[]{android.R.attr.state_activated},
                            new int[]{android.R.attr.state_active},
                            new int[]{android.R.attr.state_selected},
                            new int[]{}
                    };
                    int[] edtBgColors = new int[]{
                            tLightDarkCol,   //android.R.attr.state_pressed
                            tLightDarkCol,   //android.R.attr.state_focused
                            tLightDarkCol,   //android.R.attr.state_activated
                            tLightDarkCol,   //android.R.attr.state_active 텍스트 클릭
                            tLightDarkCol,   //android.R.attr.state_selected
                            tCol             // default
                    };
                    DrawableCompat.setTintList(DrawableCompat.wrap(background), new ColorStateList(bg_state, edtBgColors));
                } else if (v instanceof SwitchCompat) {
                    // 스위치
                    int[][] states = new int[][]{
                            new int[]{-android.R.attr.state_checked},
                            new int[]{android.R.attr.state_checked},
                    };
                    // Unchecked switches get a white thumb and a light gray track; checked
                    // switches get a theme-color thumb and the darker track.
                    int[] thumbColors = new int[]{
                            Color.WHITE,
                            tCol,
                    };
                    int[] trackColors = new int[]{
                            Color.LTGRAY,
                            tLightDarkCol,
                    };

                    SwitchCompat switchCompat = (SwitchCompat) v;
                    DrawableCompat.setTintList(DrawableCompat.wrap(switchCompat.getThumbDrawable()), new ColorStateList(states, thumbColors));
                    DrawableCompat.setTintList(DrawableCompat.wrap(switchCompat.getTrackDrawable()), new ColorStateList(states, trackColors));
                }
                // Edit text
                else if (v instanceof AppCompatEditText) {
                    // Every view is either unfocused or focused, so the first two entries decide
                    // the color: theme color when unfocused, darker shade when focused.
                    Drawable background = ((AppCompatEditText) v).getBackground().mutate();
                    // Constructing the border
                    int[][] bg_state = new int[][]{
                            new int[]{-android.R.attr.state_focused},
                            new int[]{android.R.attr.state_focused},
                            new int[]{android.R.attr.state_selected},
                            new int[]{android.R.attr.state_pressed}
                    };
                    int[] edtBgColors = new int[]{
                            tCol,   //-android.R.attr.state_focused
                            tLightDarkCol,   //android.R.attr.state_focused
                            tLightDarkCol,   //android.R.attr.state_selected
                            tLightDarkCol    //android.R.attr.state_pressed
                    };
                    DrawableCompat.setTintList(DrawableCompat.wrap(background), new ColorStateList(bg_state, edtBgColors));

                    // The wrapped, tinted drawable is set back as the background so the view draws
                    // with the tint list.
                    Drawable originalDrawable = ((AppCompatEditText) v).getBackground();
                    originalDrawable.mutate();
                    Drawable wrappedDrawable = DrawableCompat.wrap(originalDrawable);
                    DrawableCompat.setTintList(wrappedDrawable, new ColorStateList(bg_state, edtBgColors));
                    ((AppCompatEditText) v).setBackground(wrappedDrawable);

                    // Same cursor and handle tinting as in the TextInputLayout branch; failures
                    // are swallowed the same way.
                    try {
                        Field fCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
                        fCursorDrawableRes.setAccessible(true);
                        int mCursorDrawableRes = fCursorDrawableRes.getInt((AppCompatEditText) v);

                        Field fCursorDrawableLeftRes = TextView.class.getDeclaredField("mTextSelectHandleLeftRes");
                        fCursorDrawableLeftRes.setAccessible(true);
                        int mCursorDrawableLeftRes = fCursorDrawableLeftRes.getInt((AppCompatEditText) v);

                        Field fCursorDrawableRightRes = TextView.class.getDeclaredField("mTextSelectHandleRightRes");
                        fCursorDrawableRightRes.setAccessible(true);
                        int mCursorDrawableRightRes = fCursorDrawableRightRes.getInt((AppCompatEditText) v);

                        Field fCursorDrawableOneRes = TextView.class.getDeclaredField("mTextSelectHandleRes");
                        fCursorDrawableOneRes.setAccessible(true);
                        int mCursorDrawableOneRes = fCursorDrawableOneRes.getInt((AppCompatEditText) v);

                        Field fEditor = TextView.class.getDeclaredField("mEditor");
                        fEditor.setAccessible(true);
                        Object editor = fEditor.get((AppCompatEditText) v);

                        Class<?> clazz = editor.getClass();
                        Field fCursorDrawable = clazz.getDeclaredField("mCursorDrawable");
                        fCursorDrawable.setAccessible(true);

                        Drawable[] drawables = new Drawable[4];
                        Resources res = ((AppCompatEditText) v).getContext().getResources();
                        drawables[0] = res.getDrawable(mCursorDrawableRes);
                        drawables[1] = res.getDrawable(mCursorDrawableLeftRes);
                        drawables[2] = res.getDrawable(mCursorDrawableRightRes);
                        drawables[3] = res.getDrawable(mCursorDrawableOneRes);

                        drawables[0].setColorFilter(tCol, PorterDuff.Mode.SRC_IN);
                        drawables[1].setColorFilter(tCol, PorterDuff.Mode.SRC_IN);
                        drawables[2].setColorFilter(tCol, PorterDuff.Mode.SRC_IN);
                        drawables[3].setColorFilter(tCol, PorterDuff.Mode.SRC_IN);
                        fCursorDrawable.set(editor, drawables);
                    } catch (Throwable ignored) {
                    }
                }
                // Button
                else if (v instanceof Button && !(v instanceof CompoundButton)) {
                    // CompoundButton subclasses such as check boxes and radio buttons are
                    // excluded. The background is replaced with flat colors, so any earlier shape
                    // or ripple background is not kept.
                    Button button = (Button) v;

                    // StateListDrawable also picks the first matching state, so pressed beats
                    // focused, and the empty state is the fallback.
                    StateListDrawable states = new StateListDrawable();
                    states.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(tLightDarkCol));
                    states.addState(new int[]{android.R.attr.state_focused}, new ColorDrawable(tCol));
                    states.addState(new int[]{}, new ColorDrawable(tCol));

                    button.setBackground(states);
                }

                // Matched containers are searched as well, so registered ids can sit at any depth.
                if ((v instanceof ViewGroup) && ((ViewGroup) v).getChildCount() > 0) {
                    findChildView(((ViewGroup) v));
                }
            } else if ((v instanceof ViewGroup) && ((ViewGroup) v).getChildCount() > 0) {
                // 등록되지 않은 ViewGroup도 하위 View는 탐색
                findChildView(((ViewGroup) v));
            }
        }
    }

    /**
     * Linear scan over the registered ids; it returns false for a null or empty array.
     */
    private boolean containRegistResID(int _id) {
        if ((mComponent_resID != null) && (mComponent_resID.length > 0)) {
            for (int i=0; i< mComponent_resID.length; i++) {
                if (_id == mComponent_resID[i]) {
                    return true;
                }
            }

            return false;
        } else {
            return false;
        }
    }
}
