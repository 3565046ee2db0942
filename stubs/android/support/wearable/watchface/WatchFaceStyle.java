/*
 * Stand-in for WatchFaceStyle of the wearable support library (android.support.wearable.watchface),
 * which no registry reachable here serves. It keeps the values that MyWatchFace sets, under the
 * builder's own method names, for system UI that this stand-in does not draw.
 */
package android.support.wearable.watchface;

import android.app.Service;
import android.os.Bundle;

public class WatchFaceStyle {
    private final Bundle values;

    private WatchFaceStyle(Bundle values) {
        this.values = values;
    }

    public static class Builder {
        private final Bundle values = new Bundle();

        public Builder(Service service) {
        }

        public Builder a(int value) {
            values.putInt("int a", value);
            return this;
        }

        public Builder b(int value) {
            values.putInt("int b", value);
            return this;
        }

        public Builder c(int value) {
            values.putInt("int c", value);
            return this;
        }

        public Builder d(int value) {
            values.putInt("int d", value);
            return this;
        }

        public Builder e(int value) {
            values.putInt("int e", value);
            return this;
        }

        public Builder f(int value) {
            values.putInt("int f", value);
            return this;
        }

        public Builder a(boolean value) {
            values.putBoolean("boolean a", value);
            return this;
        }

        public Builder b(boolean value) {
            values.putBoolean("boolean b", value);
            return this;
        }

        public WatchFaceStyle a() {
            return new WatchFaceStyle(values);
        }
    }
}
