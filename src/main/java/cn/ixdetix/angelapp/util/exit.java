/*
 * Double-press exit helper: clickTwiceExit sets a flag that a Handler on the calling thread's
 * Looper clears one second later, so isExit is true only within that window.
 */
package cn.ixdetix.angelapp.util;

import android.os.Handler;

public class exit {
    private boolean mIsExit;
    public void clickTwiceExit() {
        mIsExit = true;
        new Handler().postDelayed(mResetExit , 1000);
    }
    private Runnable mResetExit = new Runnable() {
        @Override
        public void run() {
            mIsExit = false;
        }
    };
    public boolean isExit() {
        return mIsExit;
    }
}
