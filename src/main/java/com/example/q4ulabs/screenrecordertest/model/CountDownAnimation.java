package com.example.q4ulabs.screenrecordertest.model;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.TextView;

/**
 * Shows a view over other apps and counts down in its TextView, one number a second. When the
 * count is over, the view is removed and the listener is told.
 */
public class CountDownAnimation {

    public interface CountDownListener {
        void onCountDownEnd(CountDownAnimation animation);
    }

    private final TextView mTextView;
    private final View mView;
    private final WindowManager mWindowManager;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Animation mAnimation;
    private int mStartCount;
    private int mCurrentCount;
    private CountDownListener mListener;

    private final Runnable mCountDown = new Runnable() {
        @Override
        public void run() {
            if (mCurrentCount > 0) {
                mTextView.setText(String.valueOf(mCurrentCount));
                if (mAnimation != null)
                    mTextView.startAnimation(mAnimation);
                mCurrentCount--;
                mHandler.postDelayed(this, 1000);
            } else {
                mWindowManager.removeView(mView);
                end();
            }
        }
    };

    public CountDownAnimation(TextView textView, View view, Context context, int startCount) {
        this.mTextView = textView;
        this.mView = view;
        this.mStartCount = startCount;
        this.mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * A start count of 0 or less ends at once, without showing the view.
     */
    public void start() {
        mHandler.removeCallbacks(mCountDown);
        mCurrentCount = mStartCount;
        if (mCurrentCount <= 0) {
            end();
            return;
        }
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.CENTER;
        mWindowManager.addView(mView, params);
        mHandler.post(mCountDown);
    }

    private void end() {
        if (mListener != null)
            mListener.onCountDownEnd(this);
    }

    public void setAnimation(Animation animation) {
        this.mAnimation = animation;
    }

    public void setStartCount(int startCount) {
        this.mStartCount = startCount;
    }

    public void setCountDownListener(CountDownListener listener) {
        this.mListener = listener;
    }
}
