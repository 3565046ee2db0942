/*
 * Stand-in for WatchFaceService of the wearable support library (android.support.wearable.watchface),
 * which no registry reachable here serves. It holds only what MyWatchFace calls or overrides, under
 * the names it uses, and answers what the host last reported.
 */
package android.support.wearable.watchface;

import android.os.Bundle;
import android.service.wallpaper.WallpaperService;

public abstract class WatchFaceService extends WallpaperService {

    /** Engine factory that the host calls. */
    public abstract Engine b();

    public class Engine extends WallpaperService.Engine {
        /**
         * These change only when an override calls super, unlike the library, which tracks
         * visibility and ambient mode itself.
         */
        private boolean visible;
        private boolean ambient;

        /** The style is for system UI, which this stand-in does not draw. */
        public void setWatchFaceStyle(WatchFaceStyle style) {
        }

        public void onPropertiesChanged(Bundle properties) {
        }

        public void onAmbientModeChanged(boolean inAmbientMode) {
            ambient = inAmbientMode;
        }

        public void onTapCommand(int tapType, int x, int y, long eventTime) {
        }

        /** The host's minute tick in ambient mode. */
        public void b() {
        }

        /** Whether the host last reported ambient mode. */
        public boolean c() {
            return ambient;
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            this.visible = visible;
        }

        @Override
        public boolean isVisible() {
            return visible;
        }
    }
}
