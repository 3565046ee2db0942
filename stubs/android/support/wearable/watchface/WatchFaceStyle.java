/*
 * Stand-in for WatchFaceStyle of the wearable support library (android.support.wearable.watchface),
 * which no registry reachable here serves. It takes the values that MyWatchFace sets, under the
 * builder's own method names, for system UI that this stand-in does not draw.
 */
package android.support.wearable.watchface;

import android.app.Service;

public class WatchFaceStyle {

    public static class Builder {

        public Builder(Service service) {
        }

        public Builder a(int value) {
            return this;
        }

        public Builder b(int value) {
            return this;
        }

        public Builder c(int value) {
            return this;
        }

        public Builder d(int value) {
            return this;
        }

        public Builder e(int value) {
            return this;
        }

        public Builder f(int value) {
            return this;
        }

        public Builder a(boolean value) {
            return this;
        }

        public Builder b(boolean value) {
            return this;
        }

        /**
         * The style built carries none of the values given above, unlike the library's builder,
         * whose style keeps them.
         */
        public WatchFaceStyle a() {
            return new WatchFaceStyle();
        }
    }
}
