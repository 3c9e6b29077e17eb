/*
 * Stand-in for Crosswalk (org.xwalk.core), a web renderer that is not rebuilt here: a plain
 * stand-in that lets XWalkViewEngine and BridgeManager run, with only what they call.
 */
package org.xwalk.core;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages a view has loaded and the one it shows.
 */
public class XWalkNavigationHistory {
    public enum Direction {
        BACKWARD,
        FORWARD
    }

    private final List<XWalkNavigationItem> mItems = new ArrayList<>();
    private int mCurrent = -1;

    void add(String url) {
        while (mItems.size() > mCurrent + 1) {
            mItems.remove(mItems.size() - 1);
        }
        mItems.add(new XWalkNavigationItem(url));
        mCurrent = mItems.size() - 1;
    }

    public boolean canGoBack() {
        return mCurrent > 0;
    }

    public void navigate(Direction direction, int steps) {
        int index = direction == Direction.BACKWARD ? mCurrent - steps : mCurrent + steps;
        if (index >= 0 && index < mItems.size()) {
            mCurrent = index;
        }
    }

    /**
     * Forgets every page but the one shown.
     */
    public void clear() {
        if (mCurrent >= 0) {
            XWalkNavigationItem current = mItems.get(mCurrent);
            mItems.clear();
            mItems.add(current);
            mCurrent = 0;
        }
    }

    public int size() {
        return mItems.size();
    }

    public int getCurrentIndex() {
        return mCurrent;
    }

    public XWalkNavigationItem getItemAt(int index) {
        return index >= 0 && index < mItems.size() ? mItems.get(index) : null;
    }
}
