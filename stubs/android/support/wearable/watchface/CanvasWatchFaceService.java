/*
 * Stand-in for CanvasWatchFaceService of the wearable support library
 * (android.support.wearable.watchface), which no registry reachable here serves. It holds only what
 * MyWatchFace calls or overrides, under the names it uses.
 */
package android.support.wearable.watchface;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;

public abstract class CanvasWatchFaceService extends WatchFaceService {

    /** Engine factory that the host calls. */
    public abstract Engine a();

    public class Engine extends WatchFaceService.Engine {
        private SurfaceHolder holder;

        @Override
        public void onCreate(SurfaceHolder holder) {
            super.onCreate(holder);
            this.holder = holder;
        }

        /** Invalidate: draws a frame now on the surface given to onCreate and posts it. */
        public void a() {
            // Draws and posts on the spot, unlike the library's invalidate, which only schedules a
            // draw.
            Canvas canvas = holder.lockCanvas();
            onDraw(canvas, holder.getSurfaceFrame());
            holder.unlockCanvasAndPost(canvas);
        }

        public void onDraw(Canvas canvas, Rect bounds) {
        }
    }
}
