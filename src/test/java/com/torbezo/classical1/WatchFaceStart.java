/*
 * Plays the face through one fixed sequence and saves every posted frame as a PNG named by a
 * running count and the stage current at that post. The face is first shown interactive at the
 * chosen clock and battery, then gets an optional zone change and tap, then ambient mode and one
 * minute tick. Because the surface writes on each post, a stage that posts nothing leaves no file
 * and one that posts twice leaves two.
 */
package com.torbezo.classical1;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.wearable.watchface.CanvasWatchFaceService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.time.Instant;

/**
 * The start: does the watch's part for MyWatchFace under Robolectric and writes each frame that it
 * gets as a PNG under target/. Its inputs are system properties, each optional: clock (an ISO
 * instant, default now), battery (the level out of 100, default 100), lowBitAmbient (true or
 * false), zone (a time zone id sent with ACTION_TIMEZONE_CHANGED) and tap (x,y of a tap).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatchFaceStart {
    /**
     * Read by write at each post, so it must be set before the call that may post.
     */
    private String stage = "interactive";
    private int frames;

    @Test
    public void start() {
        // Without the property the current instant is used; a value Instant.parse rejects throws
        // and ends the run.
        Instant clock = Instant.parse(System.getProperty("clock", Instant.now().toString()));
        SystemClock.setCurrentTimeMillis(clock.toEpochMilli());
        Context context = RuntimeEnvironment.getApplication();
        // Integer.getInteger gives 100 when battery is missing or not a number; sent sticky, so
        // the engine can read it later.
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, Integer.getInteger("battery", 100))
                .putExtra(BatteryManager.EXTRA_SCALE, 100));

        MyWatchFace service = Robolectric.setupService(MyWatchFace.class);
        CanvasWatchFaceService.Engine engine = (CanvasWatchFaceService.Engine) service.onCreateEngine();
        engine.onCreate(new BitmapSurface() {
            @Override
            public void unlockCanvasAndPost(Canvas canvas) {
                super.unlockCanvasAndPost(canvas);
                write(bitmap);
            }
        });
        Bundle properties = new Bundle();
        // Boolean.getBoolean is true only for the text true, in any case, so a missing property
        // means false.
        properties.putBoolean("low_bit_ambient", Boolean.getBoolean("lowBitAmbient"));
        engine.onPropertiesChanged(properties);
        engine.onVisibilityChanged(true);
        // One second of looper time: the first frame and any tick on the next whole second, all
        // named interactive.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));

        String zone = System.getProperty("zone");
        if (zone != null) {
            stage = "zone";
            context.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED).putExtra("time-zone", zone));
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        String tap = System.getProperty("tap");
        if (tap != null) {
            stage = "tap";
            String[] xy = tap.split(",");
            engine.onTapCommand(2, Integer.parseInt(xy[0].trim()), Integer.parseInt(xy[1].trim()), SystemClock.uptimeMillis());
        }
        stage = "ambient";
        engine.onAmbientModeChanged(true);
        stage = "minute";
        engine.b();
    }

    private void write(Bitmap bitmap) {
        // frames runs on across all stages; if the target directory does not exist the stream
        // fails and is rethrown unchecked.
        String file = "target/face-" + (++frames) + "-" + stage + ".png";
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
        System.out.println("wrote " + file);
    }
}
