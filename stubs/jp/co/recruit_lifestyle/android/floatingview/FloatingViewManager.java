// Stand-in for FloatingView's FloatingViewManager, written for this app.
package jp.co.recruit_lifestyle.android.floatingview;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;

/**
 * Shows a view in its own overlay window that a finger can drag. While it is dragged a trash icon
 * shows at the bottom centre; dropping the view on it removes the view and finishes.
 */
public class FloatingViewManager {

    public static class Options {
        /** How far (px) the view may be dragged past the left and right screen edges. */
        public int overMargin;
    }

    private final Context context;
    private final FloatingViewListener listener;
    private final WindowManager windowManager;
    private final ImageView trash;
    private final int trashSize;
    private int fixedTrashRes, actionTrashRes;
    private Rect safeInsetRect;

    public FloatingViewManager(Context context, FloatingViewListener listener) {
        this.context = context;
        this.listener = listener;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        trash = new ImageView(context);
        trash.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        trashSize = (int) (72 * context.getResources().getDisplayMetrics().density);
    }

    public void setFixedTrashIconImage(int resId) {
        fixedTrashRes = resId;
    }

    public void setActionTrashIconImage(int resId) {
        actionTrashRes = resId;
    }

    /** Keeps the view's start position clear of a display cutout; null means no cutout. */
    public void setSafeInsetRect(Rect rect) {
        safeInsetRect = rect;
    }

    private WindowManager.LayoutParams windowParams(int size) {
        return new WindowManager.LayoutParams(size, size,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                PixelFormat.TRANSLUCENT);
    }

    private boolean overTrash(MotionEvent e) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return Math.abs(e.getRawX() - dm.widthPixels / 2f) < trashSize && e.getRawY() > dm.heightPixels - 2 * trashSize;
    }

    private void showTrash(boolean action) {
        trash.setImageResource(action ? actionTrashRes : fixedTrashRes);
        if (trash.getParent() == null) {
            WindowManager.LayoutParams p = windowParams(trashSize);
            p.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            p.y = trashSize / 2;
            windowManager.addView(trash, p);
        }
    }

    private void hideTrash() {
        if (trash.getParent() != null)
            windowManager.removeView(trash);
    }

    public void addViewToWindow(View view, final Options options) {
        final WindowManager.LayoutParams params = windowParams(WindowManager.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        params.x = safeInsetRect != null ? safeInsetRect.left : 0;
        final int slop = ViewConfiguration.get(context).getScaledTouchSlop();
        view.setOnTouchListener(new View.OnTouchListener() {
            private float downX, downY;
            private int startX, startY;
            private boolean dragging;

            @Override
            public boolean onTouch(View v, MotionEvent e) {
                float dx = e.getRawX() - downX, dy = e.getRawY() - downY;
                switch (e.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = e.getRawX();
                        downY = e.getRawY();
                        startX = params.x;
                        startY = params.y;
                        dragging = false;
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        dragging |= Math.abs(dx) > slop || Math.abs(dy) > slop;
                        int maxX = context.getResources().getDisplayMetrics().widthPixels - v.getWidth() + options.overMargin;
                        params.x = Math.max(-options.overMargin, Math.min(maxX, startX + Math.round(dx)));
                        params.y = startY + Math.round(dy);
                        windowManager.updateViewLayout(v, params);
                        if (dragging)
                            showTrash(overTrash(e));
                        return true;
                    case MotionEvent.ACTION_UP:
                        // On release the view stays where it was dropped, while the library's
                        // default mode moves it to the nearer left or right screen edge.
                        boolean finishing = dragging && overTrash(e);
                        hideTrash();
                        listener.onTouchFinished(finishing, Math.abs(dx), Math.abs(dy));
                        if (finishing) {
                            windowManager.removeView(v);
                            listener.onFinishFloatingView();
                        }
                        return true;
                    case MotionEvent.ACTION_CANCEL:
                        hideTrash();
                        return true;
                }
                return false;
            }
        });
        windowManager.addView(view, params);
    }
}
