/*
 * Shows a nine-patch drawable whose width is animated from 1 to 550 px over 700 ms, repeating
 * without end. startProgress sends a message to mHanlder, which calls updateAnim on the thread of
 * the handler's looper. updateAnim cancels any earlier animator, then builds and starts a new one
 * that drives the drawable's bounds through ShapeHolder. onDraw draws the drawable at its current
 * bounds and asks for another draw, so every change the animator makes shows up.
 */
package com.melrolia.widget;

import android.animation.FloatEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.melrolia.fmradio.R;

public class ProgressView extends View {
    public static final int UPDATE_ANIMATIONVALUE = 10;
    private ShapeHolder mShapeHolder;
    private ValueAnimator mValueAnimator;
    private NinePatchDrawable mProgressDrawable;
    Handler mHanlder = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == UPDATE_ANIMATIONVALUE) {
                updateAnim();
            }
        };
    };

    public ProgressView(Context context, AttributeSet attrs) {

        super(context, attrs);
        // The cast throws ClassCastException if the resource is not a nine-patch.
        mProgressDrawable = (NinePatchDrawable) context.getResources().getDrawable(
                R.drawable.fm_progress);
        if (mProgressDrawable == null) {
            Log.d("logT", "mProgressDrawable is null");
        }
        mShapeHolder = new ShapeHolder(mProgressDrawable);
        if (mShapeHolder == null) {
            Log.d("logT", "mShapeHolder is null");
        }
    }

    public void updateAnim() {
        Log.d("logT", "+ updateAnim()");
        // A running animation is stopped before it is replaced, so stopAnim stops the only one.
        stopAnim();
        // The property name "width" is matched to ShapeHolder.setWidth and getWidth by name, so
        // renaming either breaks the animation; the values are pixel widths, while the height
        // stays at the intrinsic height.
        mValueAnimator = ObjectAnimator.ofInt(mShapeHolder, "width", 1, 550);
        mValueAnimator.setDuration(700);
        mValueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mValueAnimator.setEvaluator(new FloatEvaluator());
        mValueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

        mValueAnimator.start();
        Log.d("logT", "- updateAnim()");
        invalidate();
    }

    public void stopAnim() {
        Log.d("logT", "+ stopAnim()");
        if (mValueAnimator != null) {
            mValueAnimator.cancel();
        } else {
            Log.d("logT", "mValueAnimator is null");
        }
        Log.d("logT", "- stopAnim()");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mShapeHolder.getShape().draw(canvas);
        // Every draw requests another one, so the view keeps redrawing for as long as it is drawn,
        // whether or not an animation is running.
        postInvalidate();
    }

    public void startProgress() {
        Log.d("logT", "+ startProgress()");
        mHanlder.sendEmptyMessage(UPDATE_ANIMATIONVALUE);
        Log.d("logT", "- startProgress()");
    }
}
