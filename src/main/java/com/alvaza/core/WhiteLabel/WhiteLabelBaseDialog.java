/*
 * Recolors the widgets of a dialog's layout with a theme color kept in shared preferences. Each
 * constructor loads the stored WhiteLabel settings and sets the static WhiteLabel.NOT_WORK flag.
 * setContentView(int, int[]) then inflates the layout and, unless that flag is set or no theme
 * color is stored, walks the view tree from the content frame. The walk, findChildView, descends
 * into every ViewGroup that has children and restyles text input layouts, switches, edit texts and
 * buttons that are not compound buttons, limited to the passed view IDs when mRegResOnly is set.
 * Cursor, selection-handle and hint colors are reached through reflection on private framework
 * fields, and failures there are caught.
 */
package com.alvaza.core.WhiteLabel;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.alvaza.core.common.SharedPreferenceHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Subclasses get theming by calling the two-argument setContentView instead of the one-argument
 * one, which inherits the plain Dialog behavior.
 */
public class WhiteLabelBaseDialog extends Dialog {
    /**
     * Copied from the static WhiteLabel.REG_COMPONENT_SET when the dialog is created. When true,
     * only views whose ID is in mComponent_resID are restyled; when false, every view reached by
     * the walk is.
     */
    private boolean mRegResOnly = WhiteLabel.REG_COMPONENT_SET;
    /**
     * Set only by setContentView, and only once its early checks pass, so it stays null while
     * theming is off and containRegistResID then matches nothing.
     */
    private int[] mComponent_resID;

    /* WhiteLabel 값 확인 */
    protected WhiteLabel mWhiteLabelValue;

    public WhiteLabelBaseDialog(@NonNull Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        // setContentView reads mWhiteLabelValue without a null check, so every constructor loads
        // it first.
        checkWhiteLabelVersion(context);
    }

    public WhiteLabelBaseDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        checkWhiteLabelVersion(context);
    }

    protected WhiteLabelBaseDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        checkWhiteLabelVersion(context);
    }

    /* 화이트라벨이 적용될 Layout XML 호출 */
    public void setContentView(int layoutResID, @NonNull int[] tComponentResID) {
        super.setContentView(layoutResID);

        // NOT_WORK is static, so it reflects the most recent checkWhiteLabelVersion call of any
        // dialog, not necessarily this one; the next check covers this dialog's own color.
        if (WhiteLabel.NOT_WORK) {
            return;
        }
        if (mWhiteLabelValue.themeColor == null || mWhiteLabelValue.themeColor.isEmpty()) {
            return;
        }

        mComponent_resID = tComponentResID;

        // android.R.id.content is the frame that holds the inflated layout, so its children are
        // the layout's root views.
        ViewGroup tViewGroup = (ViewGroup)findViewById(android.R.id.content);
        if (tViewGroup.getChildCount() == 1) {
            /* 자식이 하나뿐이면 content 뷰부터 하위를 탐색 */
            findChildView(tViewGroup);
        } else {
            /* 자식이 여러 개이면 각 자식에 대해 차례대로 findChildView를 호출 */
            for (int iLoop = 0; iLoop < tViewGroup.getChildCount(); iLoop++) {
                View nextChild = tViewGroup.getChildAt(iLoop);
                // Each child is passed as the root of its own walk, so in this branch the child
                // itself is never restyled, only its descendants; in the single-child branch the
                // child is checked like any other view.
                findChildView((ViewGroup)nextChild);
            }
        }
    }

    protected void setWhiteLabelManually() { };

    private void checkWhiteLabelVersion(Context context) {
        // Theming counts as off when either the version or the theme color is null or empty; both
        // must be present for NOT_WORK to be cleared.
        mWhiteLabelValue = SharedPreferenceHelper.getWhireLabel(context);
        if (mWhiteLabelValue.version == null || mWhiteLabelValue.version.isEmpty() || mWhiteLabelValue.themeColor == null || mWhiteLabelValue.themeColor.isEmpty())
            WhiteLabel.NOT_WORK = true;
        else
            WhiteLabel.NOT_WORK = false;
    }

    /* TextInputLayout은 별도의 처리 필요 */
    private void findChildView(ViewGroup tVG) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, and
        // setContentView only checks for non-empty, so such a value escapes setContentView. For
        // example "#3366CC" gives 0xFF3366CC.
        int themeColor_nor = Color.parseColor(mWhiteLabelValue.themeColor);
        // Both colors are recomputed on every recursive call. The derived color is used for
        // pressed, focused, selected and checked states, the parsed one for the resting state.
        int themeColor_sel = WhiteLabel.colorLuminance(mWhiteLabelValue.themeColor, -0.2f);

        for (int iLoop = 0; tVG.getChildCount() > iLoop; iLoop++) {
            View nextChild = tVG.getChildAt(iLoop);

            // A view that fails this test is not styled but is still descended into by the else
            // branch below, so registering a container does not style its children; each
            // descendant is matched by its own ID.
            if (!mRegResOnly || containRegistResID(nextChild.getId())) {
                if (nextChild instanceof TextInputLayout) {
                    EditText tEditText = ((TextInputLayout) nextChild).getEditText();

                    /* 텍스트 input을 감싸는 레이아웃의 하단 언더라인 색상 변경 */
                    Drawable under_background = tEditText.getBackground();
                    // The underline is tinted once here and again through a mutated copy with a
                    // color filter, so both tint-aware and filter-based backgrounds pick up the
                    // theme color.
                    DrawableCompat.setTint(under_background, themeColor_nor);
                    ((TextInputLayout) nextChild).getEditText().setBackground(under_background);

                    /* 텍스트 입력 필드의 글씨 입력시 언더라인 색상 변경 */
                    ((TextInputLayout) nextChild).getEditText().getBackground().mutate().setColorFilter(themeColor_nor, PorterDuff.Mode.SRC_ATOP);

                    // Reads the four cursor and selection-handle resource IDs from TextView, loads
                    // and filters each drawable, then stores the array into the Editor's
                    // mCursorDrawable. The set is the last step, so a failure anywhere earlier,
                    // such as a renamed field on another platform version, leaves the cursor
                    // untouched and is swallowed silently.
                    try {
                        /* 커서 관련 필드에 리플렉션으로 접근 */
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

                        /* 커서 객체에 색상 변경 적용 */
                        Drawable[] drawables = new Drawable[4];
                        Resources res = tEditText.getContext().getResources();
                        drawables[0] = res.getDrawable(mCursorDrawableRes);
                        drawables[1] = res.getDrawable(mCursorDrawableLeftRes);
                        drawables[2] = res.getDrawable(mCursorDrawableRightRes);
                        drawables[3] = res.getDrawable(mCursorDrawableOneRes);
                        drawables[0].setColorFilter(themeColor_nor, PorterDuff.Mode.SRC_IN);
                        drawables[1].setColorFilter(themeColor_nor, PorterDuff.Mode.SRC_IN);
                        drawables[2].setColorFilter(themeColor_nor, PorterDuff.Mode.SRC_IN);
                        drawables[3].setColorFilter(themeColor_nor, PorterDuff.Mode.SRC_IN);
                        fCursorDrawable.set(editor, drawables);
                    } catch (Throwable t) {
                    }

                    /* Hint Color 변경 */
                    try {
                        // getClass().getDeclaredField only searches the exact runtime class, so
                        // for a subclass of TextInputLayout this throws NoSuchFieldException and
                        // the hint keeps its color.
                        Field field = ((TextInputLayout) nextChild).getClass().getDeclaredField("mFocusedTextColor");
                        field.setAccessible(true);

                        // A single empty state set matches every state, so this list always
                        // resolves to themeColor_nor.
                        int[][] states = new int[][]{
                                new int[]{}
                        };
                        int[] colors = new int[]{
                                themeColor_nor
                        };
                        /* 특정 상태에 대한 차등 멤버 리소스들 표현 */
                        ColorStateList myList = new ColorStateList(states, colors);
                        field.set((TextInputLayout) nextChild, myList);

                        // After the private field is replaced, the layout's private
                        // updateLabelState is invoked with true so the label is re-evaluated with
                        // the new color.
                        Method method = ((TextInputLayout) nextChild).getClass().getDeclaredMethod("updateLabelState", boolean.class);
                        method.setAccessible(true);
                        method.invoke(((TextInputLayout) nextChild), true);

                    } catch (Exception e) {
                        // Unlike the cursor block, failures here are printed rather than silently
                        // dropped.
                        e.printStackTrace();
                    }

                    Drawable background = tEditText.getBackground().mutate();
                    // A ColorStateList returns the color of the first row whose states all match,
                    // so the empty row must stay last as the default. A focused field matches the
                    // first row and gets themeColor_sel; an idle one matches only the empty row
                    // and gets themeColor_nor.
                    int[][] bg_state = {
                            {android.R.attr.state_focused},
                            {android.R.attr.state_activated},
                            {android.R.attr.state_active},
                            {android.R.attr.state_selected},
                            {android.R.attr.state_pressed},
                            {}
                    };
                    int[] edtBgColors = {
                            themeColor_sel,
                            themeColor_sel,
                            themeColor_sel,
                            themeColor_sel,
                            themeColor_sel,
                            themeColor_nor
                    };
                    DrawableCompat.setTintList(DrawableCompat.wrap(background), new ColorStateList(bg_state, edtBgColors));
                }

                // A TextInputLayout matches none of the following types, so it only falls through
                // to the recursion. An inner edit text that is itself an AppCompatEditText and
                // qualifies is then styled a second time by the branch below.
                if (nextChild instanceof SwitchCompat) {
                    // A minus sign negates a state, so the first row means unchecked. A checked
                    // switch skips it and matches the second row: thumb themeColor_nor, track
                    // themeColor_sel; unchecked it shows a white thumb on a light gray track.
                    int[][] states = new int[][]{
                            {-android.R.attr.state_checked},
                            {android.R.attr.state_checked},
                    };
                    int[] thumbColors = new int[]{
                            Color.WHITE,
                            themeColor_nor,
                    };
                    int[] trackColors = new int[]{
                            Color.LTGRAY,
                            themeColor_sel,
                    };

                    // Thumb and track are tinted only when present, so a switch without one of
                    // them is still handled.
                    if (((SwitchCompat) nextChild).getThumbDrawable() != null)
                        DrawableCompat.setTintList(DrawableCompat.wrap(((SwitchCompat) nextChild).getThumbDrawable()), new ColorStateList(states, thumbColors));
                    if (((SwitchCompat) nextChild).getTrackDrawable() != null)
                        DrawableCompat.setTintList(DrawableCompat.wrap(((SwitchCompat) nextChild).getTrackDrawable()), new ColorStateList(states, trackColors));
                } else if (nextChild instanceof AppCompatEditText) {
                    // Same state-to-color rule as the input layout's underline, but only focused,
                    // selected and pressed count as active here.
                    Drawable background = ((AppCompatEditText)nextChild).getBackground().mutate();
                    int[][] bg_state = {
                            {android.R.attr.state_focused},
                            {android.R.attr.state_selected},
                            {android.R.attr.state_pressed},
                            {}
                    };
                    int[] edtBgColors = {
                            themeColor_sel,
                            themeColor_sel,
                            themeColor_sel,
                            themeColor_nor
                    };
                    DrawableCompat.setTintList(DrawableCompat.wrap(background), new ColorStateList(bg_state, edtBgColors));

                    // The same background then gets the same state tint and is set
                    // back on the view.
                    Drawable originalDrawable = ((AppCompatEditText)nextChild).getBackground();
                    Drawable wrappedDrawable = originalDrawable.mutate();
                    wrappedDrawable = DrawableCompat.wrap(wrappedDrawable);
                    DrawableCompat.setTintList(wrappedDrawable, new ColorStateList(bg_state, edtBgColors));
                    ((AppCompatEditText)nextChild).setBackground(wrappedDrawable);

                    // Same reflective cursor and handle recoloring as in the TextInputLayout
                    // branch, with the same all-or-nothing outcome and silent failure.
                    try {
                        Field fCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
                        fCursorDrawableRes.setAccessible(true);
                        int mCursorDrawableRes = fCursorDrawableRes.getInt((AppCompatEditText)nextChild);
                        Field fCursorDrawableLeftRes = TextView.class.getDeclaredField("mTextSelectHandleLeftRes");
                        fCursorDrawableLeftRes.setAccessible(true);
                        int mCursorDrawableLeftRes = fCursorDrawableLeftRes.getInt((AppCompatEditText)nextChild);
                        Field fCursorDrawableRightRes = TextView.class.getDeclaredField("mTextSelectHandleRightRes");
                        fCursorDrawableRightRes.setAccessible(true);
                        int mCursorDrawableRightRes = fCursorDrawableRightRes.getInt((AppCompatEditText)nextChild);
                        Field fCursorDrawableOneRes = TextView.class.getDeclaredField("mTextSelectHandleRes");
                        fCursorDrawableOneRes.setAccessible(true);
                        int mCursorDrawableOneRes = fCursorDrawableOneRes.getInt((AppCompatEditText)nextChild);
                        Field fEditor = TextView.class.getDeclaredField("mEditor");
                        fEditor.setAccessible(true);

                        Object editor = fEditor.get((AppCompatEditText)nextChild);
                        Class<?> clazz = editor.getClass();
                        Field fCursorDrawable = clazz.getDeclaredField("mCursorDrawable");
                        fCursorDrawable.setAccessible(true);

                        Drawable[] drawables = new Drawable[4];
                        Resources res = ((AppCompatEditText)nextChild).getContext().getResources();
                        drawables[0] = res.getDrawable(mCursorDrawableRes);
                        drawables[1] = res.getDrawable(mCursorDrawableLeftRes);
                        drawables[2] = res.getDrawable(mCursorDrawableRightRes);
                        drawables[3] = res.getDrawable(mCursorDrawableOneRes);
                        drawables[0].setColorFilter(themeColor_nor, PorterDuff.Mode.SRC_IN);
                        drawables[1].setColorFilter(themeColor_nor, PorterDuff.Mode.SRC_IN);
                        drawables[2].setColorFilter(themeColor_nor, PorterDuff.Mode.SRC_IN);
                        drawables[3].setColorFilter(themeColor_nor, PorterDuff.Mode.SRC_IN);
                        fCursorDrawable.set(editor, drawables);
                    } catch (Throwable t) {
                    }
                }  else if (nextChild instanceof Button && !(nextChild instanceof CompoundButton)) {
                    // Compound buttons such as check boxes and radio buttons fail the test above
                    // and keep their own look. The new background replaces the button's existing
                    // one. StateListDrawable also picks the first matching entry, so a pressed and
                    // focused button shows themeColor_sel, and the empty set last catches every
                    // other state.
                    StateListDrawable states = new StateListDrawable();
                    states.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(themeColor_sel));
                    states.addState(new int[]{android.R.attr.state_focused}, new ColorDrawable(themeColor_nor));
                    states.addState(new int[]{}, new ColorDrawable(themeColor_nor));
                    ((Button) nextChild).setBackground(states);
                }

                // A restyled container is still descended into, so its children are checked on
                // their own IDs.
                if (nextChild instanceof ViewGroup && ((ViewGroup)nextChild).getChildCount() > 0) {
                    findChildView((ViewGroup) nextChild);
                }
            } else if (nextChild instanceof ViewGroup && ((ViewGroup)nextChild).getChildCount() > 0) {
                /* 등록되지 않은 뷰라도 하위 뷰는 계속 탐색 */
                findChildView((ViewGroup) nextChild);
            }
        }
    }

    /**
     * Linear search over the registered IDs. A null or empty array matches nothing, so with
     * mRegResOnly set no view is styled. A view without an ID reports View.NO_ID and matches only
     * if that value was registered.
     */
    private boolean containRegistResID(int _id) {
        if (mComponent_resID != null && mComponent_resID.length > 0) {
            for (int iLoop = 0; iLoop < mComponent_resID.length; iLoop++) {
                if (_id == mComponent_resID[iLoop]) {
                    return true;
                }
            }
        }
        return false;
    }
}
