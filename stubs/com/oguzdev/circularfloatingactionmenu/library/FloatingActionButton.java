// Stand-in for CircularFloatingActionMenu's FloatingActionButton, written for this app.
package com.oguzdev.circularfloatingactionmenu.library;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

/** A button in its own overlay window; its content view is only a picture, so taps go to the button. */
public class FloatingActionButton extends FrameLayout {

    // Positions 1..8 clockwise from top centre; 7 is the left edge, vertically centred.
    private static final int[] GRAVITY = {Gravity.TOP | Gravity.LEFT,
            Gravity.TOP | Gravity.CENTER_HORIZONTAL, Gravity.TOP | Gravity.RIGHT,
            Gravity.RIGHT | Gravity.CENTER_VERTICAL, Gravity.BOTTOM | Gravity.RIGHT,
            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, Gravity.BOTTOM | Gravity.LEFT,
            Gravity.LEFT | Gravity.CENTER_VERTICAL, Gravity.TOP | Gravity.LEFT};

    private final WindowManager windowManager;

    FloatingActionButton(Context context, WindowManager.LayoutParams params, int position,
                         int background, View content, FrameLayout.LayoutParams contentParams) {
        super(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (background != 0)
            setBackgroundResource(background);
        if (content != null)
            changeView(content, contentParams);
        params.gravity = GRAVITY[position >= 0 && position < GRAVITY.length ? position : 0];
        windowManager.addView(this, params);
    }

    static int overlayType() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
    }

    public static WindowManager.LayoutParams getDefaultSystemWindowParams(int size) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(size, size, overlayType(),
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.LEFT;
        return params;
    }

    /** Replaces the content with the given view. */
    public void changeView(View content, FrameLayout.LayoutParams contentParams) {
        removeAllViews();
        if (content.getParent() != null)
            ((ViewGroup) content.getParent()).removeView(content);
        addView(content, contentParams);
    }

    /** Removes the button's window. */
    public void detach() {
        if (getParent() != null)
            windowManager.removeView(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    public static class Builder {
        private final Context context;
        private WindowManager.LayoutParams params;
        private int position, background;
        private View content;
        private FrameLayout.LayoutParams contentParams;

        public Builder(Context context) {
            this.context = context;
            // The default window here is 0 by 0 pixels until setLayoutParams replaces it, whereas
            // the library sizes the button from its own dimension resource.
            params = getDefaultSystemWindowParams(0);
        }

        /** Only the system-overlay form is provided; the button always gets its own window. */
        public Builder setSystemOverlay(boolean systemOverlay) {
            return this;
        }

        public Builder setContentView(View content, FrameLayout.LayoutParams contentParams) {
            this.content = content;
            this.contentParams = contentParams;
            return this;
        }

        public Builder setBackgroundDrawable(int drawableRes) {
            background = drawableRes;
            return this;
        }

        public Builder setPosition(int position) {
            this.position = position;
            return this;
        }

        public Builder setLayoutParams(WindowManager.LayoutParams params) {
            this.params = params;
            return this;
        }

        public FloatingActionButton build() {
            return new FloatingActionButton(context, params, position, background, content, contentParams);
        }
    }
}
