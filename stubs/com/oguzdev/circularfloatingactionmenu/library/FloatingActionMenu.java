// Stand-in for CircularFloatingActionMenu's FloatingActionMenu, written for this app.
package com.oguzdev.circularfloatingactionmenu.library;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A menu attached to a button: a tap on the button opens or closes it. Open, each sub-view sits in
 * its own overlay window on the arc from startAngle to endAngle (degrees, 0 = right, clockwise) at
 * radius from the button's centre. Only the system-overlay form this app uses is provided.
 */
public class FloatingActionMenu {

    public interface MenuStateChangeListener {
        void onMenuOpened(FloatingActionMenu menu);

        void onMenuClosed(FloatingActionMenu menu);
    }

    private final View mainView;
    private final List<View> items;
    private final List<int[]> sizes;
    private final int radius, startAngle, endAngle;
    private final WindowManager windowManager;
    private MenuStateChangeListener listener;
    private boolean open;

    private FloatingActionMenu(Builder b) {
        mainView = b.mainView;
        items = b.items;
        sizes = b.sizes;
        radius = b.radius;
        startAngle = b.startAngle;
        endAngle = b.endAngle;
        windowManager = (WindowManager) b.context.getSystemService(Context.WINDOW_SERVICE);
        mainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (open)
                    close(true);
                else
                    open(true);
            }
        });
    }

    /**
     * The animated flag is ignored, here and in close, so items appear and vanish at once; the
     * library animates them when asked and an animation handler is set.
     */
    public void open(boolean animated) {
        int[] loc = new int[2];
        mainView.getLocationOnScreen(loc);
        int cx = loc[0] + mainView.getWidth() / 2;
        int cy = loc[1] + mainView.getHeight() / 2;
        int n = items.size();
        for (int i = 0; i < n; i++) {
            double a = Math.toRadians(n == 1 ? startAngle : startAngle + (endAngle - startAngle) * i / (double) (n - 1));
            int w = sizes.get(i)[0], h = sizes.get(i)[1];
            WindowManager.LayoutParams p = new WindowManager.LayoutParams(w, h, FloatingActionButton.overlayType(),
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                            | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, PixelFormat.TRANSLUCENT);
            p.gravity = Gravity.TOP | Gravity.LEFT;
            p.x = cx + (int) Math.round(radius * Math.cos(a)) - w / 2;
            p.y = cy + (int) Math.round(radius * Math.sin(a)) - h / 2;
            View item = items.get(i);
            if (item.getParent() == null)
                windowManager.addView(item, p);
        }
        open = true;
        if (listener != null)
            listener.onMenuOpened(this);
    }

    public void close(boolean animated) {
        if (!open)
            return;
        for (View item : items)
            if (item.getParent() != null)
                windowManager.removeView(item);
        open = false;
        if (listener != null)
            listener.onMenuClosed(this);
    }

    public boolean isOpen() {
        return open;
    }

    public void setStateChangeListener(MenuStateChangeListener listener) {
        this.listener = listener;
    }

    public static class Builder {
        private final Context context;
        private final List<View> items = new ArrayList<>();
        private final List<int[]> sizes = new ArrayList<>();
        /**
         * Radius and both angles default to 0 here, so an unset menu stacks every item on the
         * button's centre; the library defaults to an arc from 180 to 270 degrees at a radius from
         * its own dimension resource.
         */
        private int radius, startAngle, endAngle;
        private View mainView;

        public Builder(Context context, boolean systemOverlay) {
            this.context = context;
        }

        public Builder addSubActionView(View view, int width, int height) {
            items.add(view);
            sizes.add(new int[]{width, height});
            return this;
        }

        public Builder setRadius(int radius) {
            this.radius = radius;
            return this;
        }

        public Builder setStartAngle(int startAngle) {
            this.startAngle = startAngle;
            return this;
        }

        public Builder setEndAngle(int endAngle) {
            this.endAngle = endAngle;
            return this;
        }

        public Builder attachTo(View mainView) {
            this.mainView = mainView;
            return this;
        }

        public FloatingActionMenu build() {
            return new FloatingActionMenu(this);
        }
    }
}
