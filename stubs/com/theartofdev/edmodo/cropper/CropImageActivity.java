// Stand-in for the android-image-cropper library's crop screen, written for this app: the image
// with a crop rectangle to move (drag inside) and resize (drag an edge or corner), and a Crop
// button that saves that region as a PNG in the cache folder. Back returns RESULT_CANCELED.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CropImageActivity extends Activity {

    private CropView cropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri source = getIntent().getParcelableExtra(CropImage.EXTRA_SOURCE);
        // Only file-path URIs can be read, since decodeFile gets the URI's path; the library opens
        // the URI through the content resolver, so content URIs also work there.
        Bitmap bitmap = BitmapFactory.decodeFile(source.getPath());
        if (bitmap == null) {
            fail(new IOException("Cannot read image " + source));
            return;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        cropView = new CropView(this, bitmap);
        root.addView(cropView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button crop = new Button(this);
        crop.setText("Crop");
        crop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                crop();
            }
        });
        root.addView(crop);
        setContentView(root);
    }

    private void crop() {
        try {
            RectF r = cropView.rect;
            Bitmap region = Bitmap.createBitmap(cropView.bitmap, (int) r.left, (int) r.top, (int) r.width(), (int) r.height());
            File out = new File(getCacheDir(), "cropped.png");
            FileOutputStream stream = new FileOutputStream(out);
            region.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.close();
            setResult(RESULT_OK, new Intent().putExtra(CropImage.EXTRA_RESULT, Uri.fromFile(out)));
            finish();
        } catch (Exception e) {
            fail(e);
        }
    }

    private void fail(Exception e) {
        setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, new Intent().putExtra(CropImage.EXTRA_ERROR, e));
        finish();
    }

    /** Draws the bitmap fitted to the view and the crop rectangle, which is kept in bitmap pixels. */
    static class CropView extends View {
        final Bitmap bitmap;
        final RectF rect;
        private final Paint paint = new Paint();
        private final RectF shown = new RectF();
        private final float density;
        private float lastX, lastY;
        private boolean left, top, right, bottom, move;

        CropView(Context context, Bitmap bitmap) {
            super(context);
            this.bitmap = bitmap;
            density = getResources().getDisplayMetrics().density;
            int w = bitmap.getWidth(), h = bitmap.getHeight();
            rect = new RectF(w / 10f, h / 10f, w * 0.9f, h * 0.9f);
        }

        /** Fits the bitmap into the view (placed in shown) and returns the bitmap-to-view scale. */
        private float scale() {
            float s = Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
            float dx = (getWidth() - bitmap.getWidth() * s) / 2, dy = (getHeight() - bitmap.getHeight() * s) / 2;
            shown.set(dx, dy, dx + bitmap.getWidth() * s, dy + bitmap.getHeight() * s);
            return s;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float s = scale();
            canvas.drawBitmap(bitmap, null, shown, null);
            float l = shown.left + rect.left * s, t = shown.top + rect.top * s;
            float r = shown.left + rect.right * s, b = shown.top + rect.bottom * s;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0x99000000);
            canvas.drawRect(shown.left, shown.top, shown.right, t, paint);
            canvas.drawRect(shown.left, b, shown.right, shown.bottom, paint);
            canvas.drawRect(shown.left, t, l, b, paint);
            canvas.drawRect(r, t, shown.right, b, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2 * density);
            paint.setColor(Color.WHITE);
            canvas.drawRect(l, t, r, b, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float s = scale();
            float x = (event.getX() - shown.left) / s, y = (event.getY() - shown.top) / s;
            float slop = 24 * density / s, w = bitmap.getWidth(), h = bitmap.getHeight();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                boolean inX = x > rect.left - slop && x < rect.right + slop;
                boolean inY = y > rect.top - slop && y < rect.bottom + slop;
                left = inY && Math.abs(x - rect.left) < slop;
                right = !left && inY && Math.abs(x - rect.right) < slop;
                top = inX && Math.abs(y - rect.top) < slop;
                bottom = !top && inX && Math.abs(y - rect.bottom) < slop;
                move = !(left || right || top || bottom) && rect.contains(x, y);
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                if (move) {
                    rect.offset(Math.max(-rect.left, Math.min(x - lastX, w - rect.right)),
                            Math.max(-rect.top, Math.min(y - lastY, h - rect.bottom)));
                }
                if (left) rect.left = Math.max(0, Math.min(x, rect.right - slop));
                if (right) rect.right = Math.min(w, Math.max(x, rect.left + slop));
                if (top) rect.top = Math.max(0, Math.min(y, rect.bottom - slop));
                if (bottom) rect.bottom = Math.min(h, Math.max(y, rect.top + slop));
                invalidate();
            }
            lastX = x;
            lastY = y;
            return left || right || top || bottom || move;
        }
    }
}
