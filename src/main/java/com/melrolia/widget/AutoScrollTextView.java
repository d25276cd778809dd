/*
 * Draws its text itself: centered when the measured width fits the view, otherwise at an x offset
 * that moves STEP pixels left on each draw and wraps around. init must run first, because mText
 * stays empty until then and so draws nothing. While isStarting is true, each draw of overflowing
 * text schedules mUpdateUI, whose invalidate causes the next draw, so the loop keeps itself going
 * until stopScroll clears the flag. The offset and the flag survive configuration changes through
 * SavedState, and the measured lengths are recomputed by init.
 */
package com.melrolia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.melrolia.config.FMConfig;
import com.melrolia.fmradio.DBLog;
import com.melrolia.fmradio.R;

/**
 * Draws its own text: centered when it fits the view, otherwise scrolled left by STEP pixels on
 * each frame while started.
 */
public class AutoScrollTextView extends TextView {
    private static final String LOGTAG = "AutoScrollTextView";
    private float mTextLength = 0.0f;
    private float mViewWidth = 0.0f;
    private float mStep = 0.0f;
    private float textBaselineY = 0.0f;
    /**
     * One text length is the drawing origin, and two text lengths is the offset at which the text
     * has fully left the view and wraps.
     */
    private float mTempViewAddOneTextLen = 0.0f;
    private float mTempViewAddTwoTextLen = 0.0f;
    public boolean isStarting = false;
    private Paint mPaint = null;
    private String mText = "";
    private int mStrLen = 0;
    private Handler mHandler = new Handler();
    private int mProjectId = 0;
    Runnable mUpdateUI = new Runnable() {
        public void run() {
            invalidate();
        }
    };
    /**
     * A double, so the compound addition in onDraw converts the sum back to float.
     */
    private static final double STEP = 4; // 步长，每次移动4个像素
    private static final int DEFAULTLEN = 293;

    public AutoScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoScrollTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AutoScrollTextView(Context context) {
        super(context);
    }

    /**
     * Returns false only when getPaint gives null. The text is captured and measured here once, so
     * later text changes are drawn only after init runs again. mStep starts at the text length, so
     * the first scrolled draw places the text at x = 0.
     */
    public boolean init(WindowManager windowManager) {
        DBLog.d(LOGTAG, "+ init()");
        mPaint = getPaint();
        if (null == mPaint) {
            DBLog.e(LOGTAG, "init auto scroll text failed!");
            return false;
        }
        mText = getText().toString();
        mTextLength = mPaint.measureText(mText);
        mStrLen = (int) mTextLength;
        mViewWidth = DEFAULTLEN;
        if (mViewWidth == 0) {
            if (windowManager != null) {
                Display display = windowManager.getDefaultDisplay();
                mViewWidth = display.getWidth();
            }
        }
        mStep = mTextLength;
        mTempViewAddOneTextLen = mTextLength;
        mTempViewAddTwoTextLen = mTextLength + mTextLength;
        // The baseline is set one text size below the top padding.
        textBaselineY = getTextSize() + getPaddingTop();
        DBLog.d(LOGTAG, "- init()");
        return true;
    }

    /**
     * 在以下情况下，这个函数会被调用： 1.屏幕旋转，configuration改变,保存当前的步长,状态
     */
    public Parcelable onSaveInstanceState() {
        // Only the offset and the running flag are stored; the view's own state goes in
        // superState.
        DBLog.d(LOGTAG, "+ onSaveInstanceState()");
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        ss.step = mStep;
        ss.isStarting = isStarting;
        DBLog.d(LOGTAG, "- onSaveInstanceState()");
        return ss;
    }

    /**
     * 从一个Parcelable的父类获取数据，并赋值给当前类
     */
    public void onRestoreInstanceState(Parcelable state) {
        DBLog.d(LOGTAG, "+ onRestoreInstanceState()");
        if (state instanceof SavedState) {
            SavedState ss = (SavedState) state;
            if (ss != null) {
                super.onRestoreInstanceState(ss.getSuperState());
                mStep = ss.step;
                isStarting = ss.isStarting;
            } else {
                DBLog.e(LOGTAG, "ss is null, new failed!");
            }
            DBLog.d(LOGTAG, "- onRestoreInstanceState()");
        } else {
            // States not built by this class go unchanged to TextView.
            super.onRestoreInstanceState(state);
        }
    }

    public void startScroll() {
        DBLog.d(LOGTAG, "+ startScroll()");
        isStarting = true;
        invalidate();
        DBLog.d(LOGTAG, "- startScroll()");
    }

    public void stopScroll() {
        DBLog.d(LOGTAG, "+ stopScroll()");
        isStarting = false;
        invalidate();
        DBLog.d(LOGTAG, "- stopScroll()");
    }
    /**
     * get projectid from the integer resources
     */
    public void getProjectIdFromXml() {
        mProjectId = getResources().getInteger(R.integer.projectID);
    }
    public void onDraw(Canvas canvas) {
        if (mPaint == null) {
            mPaint = getPaint();
        }
        // mProjectId stays 0 until getProjectIdFromXml runs.
        if (FMConfig.isIron()&&mProjectId==0) {
            // Black only when FMConfig.isIron() returns true and no project id has been read;
            // white in every other case.
            mPaint.setColor(Color.BLACK);
        }else {
            mPaint.setColor(Color.WHITE);
        }
        if (mStrLen <= getWidth()) {
            // Integer centering, for example text 200 px wide in a 300 px view draws at x = 50.
            int x = (getWidth() - mStrLen) / 2;
            canvas.drawText(mText, x, textBaselineY, mPaint);
        } else {
            // Worked example with text 500 px and view 300 px: the first draw is at 500 - 500 = 0
            // and each draw moves 4 px left.
            canvas.drawText(mText, mTempViewAddOneTextLen - mStep, textBaselineY, mPaint);
            mStep += STEP;
            if (mStep >= mTempViewAddTwoTextLen) {
                // In that example mStep reaches 1000 when x is -500, the text is fully off the
                // left edge, and it resets to 500 - 300 = 200, so the next draw is at x = 300,
                // right at the view's edge.
                mStep = mTextLength - getWidth();
            }
            // While started, scrolling continues through this repost every 300 ms. A pending
            // repost is replaced, so extra draws do not speed it up.
            if (isStarting) {
                mHandler.removeCallbacks(mUpdateUI);
                mHandler.postDelayed(mUpdateUI, 300);
            }
        }
    }

    /**
     * 重写BaseSavedState类 创建自定义的 SavedState
     */
    public static class SavedState extends BaseSavedState {
        /**
         * Copied from and to the view's mStep and isStarting by onSaveInstanceState and
         * onRestoreInstanceState.
         */
        public float step = 0.0f;
        public boolean isStarting = false;

        SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * 必须 要有一个名字为CREATOR的静态成员
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                // A null parcel yields null, not an empty state.
                if (in == null) {
                    return null;
                }
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        /**
         * 取得您之前保存的数据，并存储在对应的字段里
         * 
         * @param in
         */
        private SavedState(Parcel in) {
            super(in);
            DBLog.d(LOGTAG, "+ SavedState()");
            boolean[] starting = new boolean[1];
            // The read order must mirror writeToParcel: a one-element boolean array, then the
            // float.
            in.readBooleanArray(starting);
            isStarting = starting[0];
            step = in.readFloat();
            DBLog.d(LOGTAG, "+ SavedState()");
        }

        /**
         * 这个函数会在onSaveInstanceState函数被调用时被调用，目的是保存数据
         */
        @Override
        public void writeToParcel(Parcel out, int flags) {
            DBLog.d(LOGTAG, "+ writeToParcel()");
            super.writeToParcel(out, flags);
            // The flag is written as a one-element array, which the parcel constructor reads back
            // with the same length.
            out.writeBooleanArray(new boolean[] { isStarting });
            out.writeFloat(step);
            DBLog.d(LOGTAG, "- writeToParcel()");
        }
    }

}
