// Stand-in for CircularFloatingActionMenu's SubActionButton, written for this app.
package com.oguzdev.circularfloatingactionmenu.library;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** One menu item: a frame holding the content view it was built with. */
public class SubActionButton extends FrameLayout {

    SubActionButton(Context context, FrameLayout.LayoutParams params, View content,
                    FrameLayout.LayoutParams contentParams) {
        super(context);
        setLayoutParams(params);
        if (content != null) {
            if (content.getParent() != null)
                ((ViewGroup) content.getParent()).removeView(content);
            addView(content, contentParams);
        }
    }

    /** Reusable: each build() takes the content view and params set at that moment. */
    public static class Builder {
        private final Context context;
        private FrameLayout.LayoutParams params;
        private View content;
        private FrameLayout.LayoutParams contentParams;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setLayoutParams(FrameLayout.LayoutParams params) {
            this.params = params;
            return this;
        }

        public Builder setContentView(View content, FrameLayout.LayoutParams contentParams) {
            this.content = content;
            this.contentParams = contentParams;
            return this;
        }

        public SubActionButton build() {
            return new SubActionButton(context, params, content, contentParams);
        }
    }
}
