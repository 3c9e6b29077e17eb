/*
 * Lets the user drag the button around its parent while a plain tap still counts as a click, and
 * saves or restores its spot through the PositionRestore singleton. On down, onTouchEvent records
 * the finger's screen point and the view's own X/Y. Each later move adds the finger's offset to
 * that starting X/Y and hands the result to moveTo, which clamps it to the parent. restorePosition
 * changes nothing until savePosition has stored a point.
 */
package com.alvaza.ui.layout;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.clans.fab.FloatingActionButton;

/**
 * A floating action button the user can drag inside its parent. A touch that does not move
 * beyond the touch slop stays a click. Its place is kept across pause and resume through
 * PositionRestore.
 */
public class DragFloatingActionButton extends FloatingActionButton {
    /**
     * Raw coordinates are screen-based, so they do not shift when the view moves under the finger;
     * view-relative coordinates would feed the drag back into itself.
     */
    private float mDownRawX, mDownRawY;
    private float mDownX, mDownY;
    private boolean mDragging;

    public DragFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownRawX = event.getRawX();
                mDownRawY = event.getRawY();
                mDownX = getX();
                mDownY = getY();
                mDragging = false;
                setPressed(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - mDownRawX;
                float dy = event.getRawY() - mDownRawY;
                // A drag begins only once the finger has gone past the slop. For example, with a
                // slop of 8 px, a move of (6, 6) gives hypot 8.49, which starts the drag. The
                // pressed look is cleared once, at that point.
                if (!mDragging && Math.hypot(dx, dy) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    mDragging = true;
                    setPressed(false);
                }
                if (mDragging) {
                    // The offset is measured from the down position, not from the last move, so
                    // rounding in earlier moves does not build up.
                    moveTo(mDownX + dx, mDownY + dy);
                }
                return true;
            case MotionEvent.ACTION_UP:
                setPressed(false);
                // A gesture that ever became a drag never clicks, even if it ends back where it
                // started.
                if (!mDragging) {
                    performClick();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Keeps the button inside its parent.
     */
    private void moveTo(float x, float y) {
        View parent = (View) getParent();
        if (parent != null) {
            // For example, with a parent 1080 wide and the button 168 wide, x = 1000 is clamped to
            // min(1000, 912) = 912. The outer max keeps x at 0 even when the parent is narrower
            // than the button.
            x = Math.max(0, Math.min(x, parent.getWidth() - getWidth()));
            y = Math.max(0, Math.min(y, parent.getHeight() - getHeight()));
        }
        setX(x);
        setY(y);
    }

    public void savePosition() {
        PositionRestore.getInstance().setPosition(new PointF(getX(), getY()));
    }

    public void restorePosition() {
        PointF point = PositionRestore.getInstance().getPosition();
        if (point != null) {
            setX(point.x);
            setY(point.y);
        }
    }
}
