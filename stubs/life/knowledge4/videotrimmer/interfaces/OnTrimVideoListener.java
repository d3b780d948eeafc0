// Stand-in for the k4l video trimmer library's OnTrimVideoListener, written for this app.
package life.knowledge4.videotrimmer.interfaces;

import android.net.Uri;

public interface OnTrimVideoListener {

    void onTrimStarted();

    /** Called off the main thread with Uri.parse of the trimmed file's path. */
    void getResult(Uri uri);

    void cancelAction();

    void onError(String message);
}
