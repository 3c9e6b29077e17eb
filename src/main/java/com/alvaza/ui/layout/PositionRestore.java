/*
 * Keeps one shared PointF behind a lazily created singleton: setPosition stores the caller's
 * object itself, getPosition returns it, and reset clears it back to null.
 */
package com.alvaza.ui.layout;

import android.graphics.PointF;

public class PositionRestore {
    private PointF mPoint;
    public static PositionRestore mInstance;

    private PositionRestore(){

    }

    public static PositionRestore getInstance(){
        if(mInstance==null){
            mInstance = new PositionRestore();
        }
        return mInstance;
    }

    public void setPosition(PointF point){
        mPoint = point;
    }

    public PointF getPosition(){
        return mPoint;
    }

    public void reset(){
        mPoint = null;
    }

}
