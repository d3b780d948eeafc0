// Stand-in for FloatingView's FloatingViewListener, written for this app.
package jp.co.recruit_lifestyle.android.floatingview;

public interface FloatingViewListener {

    /** The view was dropped on the trash and removed from the window. */
    void onFinishFloatingView();

    /** The finger was lifted; x and y are how far it moved from where it went down (px, unsigned). */
    void onTouchFinished(boolean isFinishing, float x, float y);
}
