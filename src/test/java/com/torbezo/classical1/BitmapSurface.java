/*
 * A SurfaceHolder whose every canvas draws into one shared bitmap: lockCanvas drops the text
 * positions kept so far and returns a canvas that records each drawText call before drawing it,
 * and unlockCanvasAndPost only counts the post.
 */
package com.torbezo.classical1;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.util.HashMap;
import java.util.Map;

/**
 * The watch's screen for the start and the tests: a surface over a 320×320 bitmap that counts the
 * frames posted to it and keeps where each piece of text of the last frame was drawn.
 */
class BitmapSurface implements SurfaceHolder {
    static final int SIZE = 320;

    /**
     * Never cleared here, so pixels of an earlier frame stay wherever a later frame paints
     * nothing.
     */
    final Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
    /**
     * Keyed by the string, so a text drawn twice in one frame keeps only its last anchor.
     */
    final Map<String, PointF> texts = new HashMap<>();
    int posts;

    @Override
    public Canvas lockCanvas() {
        texts.clear();
        return new Canvas(bitmap) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.put(text, new PointF(x, y));
                super.drawText(text, x, y, paint);
            }
        };
    }

    @Override
    public void unlockCanvasAndPost(Canvas canvas) {
        // Nothing to copy: the canvas already drew straight into bitmap.
        posts++;
    }

    @Override
    public Rect getSurfaceFrame() {
        return new Rect(0, 0, SIZE, SIZE);
    }

    @Override
    public Canvas lockCanvas(Rect dirty) {
        // The dirty rectangle is ignored; the whole bitmap is locked.
        return lockCanvas();
    }

    @Override
    public Surface getSurface() {
        return null;
    }

    @Override
    public void addCallback(Callback callback) {
    }

    @Override
    public void removeCallback(Callback callback) {
    }

    @Override
    public boolean isCreating() {
        return false;
    }

    @Override
    public void setType(int type) {
    }

    @Override
    public void setFixedSize(int width, int height) {
    }

    @Override
    public void setSizeFromLayout() {
    }

    @Override
    public void setFormat(int format) {
    }

    @Override
    public void setKeepScreenOn(boolean screenOn) {
    }
}
