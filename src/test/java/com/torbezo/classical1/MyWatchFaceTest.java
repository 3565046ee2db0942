/*
 * Robolectric tests that drive MyWatchFace's engine as the watch host would and read the frames it
 * posts to a BitmapSurface: pixel colours at polar points around the 160 px centre, where texts
 * were drawn, and how many frames were posted. setUp makes a fresh service and engine under UTC.
 * show then hands over the surface, clock, properties and visibility in that order, and later
 * taps, ambient changes, broadcasts and looper idling bring further frames.
 */
package com.torbezo.classical1;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.wearable.watchface.CanvasWatchFaceService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.time.Instant;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyWatchFaceTest {
    /** A Tuesday. At 10:10 the complication sits at 6 o'clock, 0.36 × 160 px below the centre. */
    private static final String TEN_TEN = "2026-12-15T10:10:00Z";
    private static final float CENTER = 160f;
    /**
     * Used as the tap point on the complication and, 22.72 px lower, as the row where the battery
     * is sampled.
     */
    private static final float COMPLICATION_Y = CENTER + 57.6f;

    private final Context context = RuntimeEnvironment.getApplication();
    private final BitmapSurface surface = new BitmapSurface();
    private MyWatchFace service;
    private CanvasWatchFaceService.Engine engine;

    @Before
    public void setUp() {
        // Reset before every test because the time-zone test changes the default; with UTC the Z
        // instants give the same hours and day everywhere.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        service = Robolectric.setupService(MyWatchFace.class);
        engine = (CanvasWatchFaceService.Engine) service.onCreateEngine();
    }

    /** Does the host's part: the surface, the clock, the properties, then shows the face. */
    private void show(String instant, Bundle properties) {
        engine.onCreate(surface);
        // Set after onCreate and before visibility, so the frames drawn once the face is shown
        // read this time.
        SystemClock.setCurrentTimeMillis(Instant.parse(instant).toEpochMilli());
        engine.onPropertiesChanged(properties);
        engine.onVisibilityChanged(true);
        // Runs the main-looper tasks already due without moving the clock forward, so no later
        // tick fires yet.
        shadowOf(getMainLooper()).idle();
    }

    private void frameAt(String instant) {
        SystemClock.setCurrentTimeMillis(Instant.parse(instant).toEpochMilli());
        engine.a();
    }

    private void idleFor(long millis) {
        // Advances Robolectric's clock by millis and runs each main-looper task due by then; this
        // is what drives the ticks.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The pixel at the given distance from the centre, at the given clockwise angle from 12. */
    private int pixelAt(double degrees, double distance) {
        double angle = Math.toRadians(degrees);
        // sin gives x and minus cos gives y because y grows downward: 0° points to 12, 90° to 3.
        // Example: pixelAt(270, 60) reads (100, 160).
        return surface.bitmap.getPixel((int) (CENTER + distance * Math.sin(angle)), (int) (CENTER - distance * Math.cos(angle)));
    }

    private int color(int id) {
        return context.getColor(id);
    }

    @Test
    public void startedAndShownEnginePostsAWhiteDial() {
        assertNotSame(service.a(), service.b());
        assertSame(engine.getClass(), service.a().getClass());
        assertSame(engine.getClass(), service.b().getClass());

        show(TEN_TEN, new Bundle());

        assertEquals(1, surface.posts);
        // At 10:10 nothing reaches 9 o'clock at 60 px, so this is bare dial; 0° at 142 px hits the
        // tick at 12.
        assertEquals(Color.WHITE, pixelAt(270, 60));
        assertEquals(color(R.color.analog_ticks), pixelAt(0, 142));
    }

    @Test
    public void interactiveFaceShowsTheTimeAndDate() {
        show(TEN_TEN, new Bundle());

        for (int hour = 0; hour < 12; hour++) {
            PointF numeral = surface.texts.get(Integer.toString(hour == 0 ? 12 : hour));
            double angle = Math.toRadians(30 * hour);
            // Numerals sit on a circle of 115.2 px (0.72 × 160), and y is the baseline, 9.6 px
            // below it. Example: hour 3 gives (275.2, 169.6), and hour 0, the text 12, gives (160,
            // 54.4).
            assertEquals(CENTER + 115.2 * Math.sin(angle), numeral.x, 0.01);
            assertEquals(CENTER + 9.6 - 115.2 * Math.cos(angle), numeral.y, 0.01);
        }
        // At 10:10:00 the minute hand points to 60° (10 × 6) and the hour hand to 305° (10 × 30 +
        // 10 × 0.5), both in analog_hands2; at 0°, where the seconds stand at :00, the colour is
        // analog_hands.
        assertEquals(color(R.color.analog_hands2), pixelAt(60, 60));
        assertEquals(color(R.color.analog_hands2), pixelAt(305, 40));
        assertEquals(color(R.color.analog_hands), pixelAt(0, 60));
        assertTrue(surface.texts.containsKey(context.getString(R.string.tuesday)));
        assertTrue(surface.texts.containsKey("15"));
    }

    @Test
    public void complicationSitsAwayFromTheHandsSnappedToAQuarterTurn() {
        // The minute hand lies in the first half of the arc away from the hands: the complication
        // goes to the arc's end, snapped to 6 o'clock.
        show(TEN_TEN, new Bundle());
        assertEquals(CENTER, surface.texts.get("15").x, 0.01);
        assertTrue(surface.texts.get("15").y > CENTER);

        // At 3:30 the hour hand lies in the second half: it goes to the arc's start, snapped from
        // about 10 o'clock to 12.
        frameAt("2026-12-15T15:30:00Z");
        assertEquals(CENTER, surface.texts.get("15").x, 0.01);
        assertTrue(surface.texts.get("15").y < CENTER);
    }

    @Test
    public void ambientModeDrawsABlackDialAndRedrawsOnTheMinuteTick() {
        show(TEN_TEN, new Bundle());

        engine.onAmbientModeChanged(true);

        assertEquals(2, surface.posts);
        // The tick at 12 and what lay at 0° are gone, the minute hand turns white and the numerals
        // are skipped, while the date stays.
        assertEquals(Color.BLACK, pixelAt(0, 142));
        assertEquals(Color.BLACK, pixelAt(0, 60));
        assertEquals(Color.WHITE, pixelAt(60, 60));
        assertNull(surface.texts.get("3"));
        assertTrue(surface.texts.containsKey("15"));

        // The stub's b() does nothing, so this third post comes from MyWatchFace's own override.
        engine.b();
        assertEquals(3, surface.posts);
    }

    private boolean batteryFilledAt(float x) {
        return surface.bitmap.getPixel((int) x, (int) (COMPLICATION_Y + 22.72f)) == color(R.color.battery);
    }

    @Test
    public void tapOnTheComplicationTogglesTheBattery() {
        // Sent sticky before the face exists, so the level, 45 of 100, is there whenever the
        // engine reads it.
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 100));
        show(TEN_TEN, new Bundle());
        float weekdayY = surface.texts.get(context.getString(R.string.tuesday)).y;

        // Type 2 is the library's TAP_TYPE_TAP, aimed at the complication's point.
        engine.onTapCommand(2, (int) CENTER, (int) COMPLICATION_Y, 0);

        // No frame call follows, so the tap itself redrew; the weekday now sits higher to leave
        // room for the battery.
        assertTrue(surface.texts.get(context.getString(R.string.tuesday)).y < weekdayY);
        // The interior runs from 10.88 px left of the centre over 21.76 px: 45 % ends 1.09 px left.
        assertTrue(batteryFilledAt(CENTER - 9));
        // 157 px lies inside the fill, which ends near 158.9 px, and 161 px lies past it.
        assertTrue(batteryFilledAt(CENTER - 3));
        assertFalse(batteryFilledAt(CENTER + 1));

        engine.onTapCommand(2, (int) CENTER, (int) COMPLICATION_Y, 0);
        assertFalse(batteryFilledAt(CENTER - 9));
    }

    @Test
    public void tapsOutsideTheComplicationOrOfOtherTypesChangeNothing() {
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 100).putExtra(BatteryManager.EXTRA_SCALE, 100));
        engine.onCreate(surface);
        SystemClock.setCurrentTimeMillis(Instant.parse(TEN_TEN).toEpochMilli());

        // Before the first frame, the complication has no place yet.
        engine.onTapCommand(2, (int) CENTER, (int) COMPLICATION_Y, 0);
        assertFalse(batteryFilledAt(CENTER - 9));
        // Another type of tap, on the complication.
        engine.onTapCommand(0, (int) CENTER, (int) COMPLICATION_Y, 0);
        assertFalse(batteryFilledAt(CENTER - 9));
        // Just outside and just inside 0.3 × radius, 48 px.
        engine.onTapCommand(2, (int) CENTER + 49, (int) COMPLICATION_Y, 0);
        assertFalse(batteryFilledAt(CENTER - 9));
        engine.onTapCommand(2, (int) CENTER + 47, (int) COMPLICATION_Y, 0);
        // 47 px is under 48, so this tap turns the battery on, full at 100 %; had an earlier tap
        // toggled it, this one would turn it off.
        assertTrue(batteryFilledAt(CENTER - 9));
    }

    /** Whether any pixel of the frame in the given box is a blend rather than one of the given colours. */
    private boolean blended(int left, int top, int right, int bottom, int... colors) {
        for (int x = left; x < right; x++) {
            for (int y = top; y < bottom; y++) {
                int pixel = surface.bitmap.getPixel(x, y);
                boolean pure = false;
                for (int color : colors) {
                    pure |= pixel == color;
                }
                if (!pure) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void lowBitAmbientDrawsWithoutAntiAliasingOnlyWhileAmbient() {
        Bundle lowBit = new Bundle();
        lowBit.putBoolean("low_bit_ambient", true);
        show(TEN_TEN, lowBit);

        engine.onAmbientModeChanged(true);
        assertFalse(blended(0, 0, BitmapSurface.SIZE, BitmapSurface.SIZE, Color.BLACK, Color.WHITE));

        // Round the numeral 3, which nothing else reaches at 10:10:00.
        engine.onAmbientModeChanged(false);
        // The box covers x 262–289 and y 145–171 around the numeral's anchor (275.2, 169.6); the
        // glyph's edges must mix white and analog_text.
        assertTrue(blended(262, 145, 290, 172, Color.WHITE, color(R.color.analog_text)));

        // Without the key, the device is not low-bit and ambient keeps anti-aliasing.
        engine = (CanvasWatchFaceService.Engine) service.onCreateEngine();
        show(TEN_TEN, new Bundle());
        engine.onAmbientModeChanged(true);
        assertTrue(blended(0, 0, BitmapSurface.SIZE, BitmapSurface.SIZE, Color.BLACK, Color.WHITE));
    }

    @Test
    public void ticksEverySecondOnlyWhileVisibleAndInteractive() {
        // Shown 250 ms into a second, the first tick falls 750 ms later on the whole second, then
        // every 1000 ms.
        show("2026-12-15T10:10:00.250Z", new Bundle());
        idleFor(749);
        assertEquals(1, surface.posts);
        idleFor(1);
        assertEquals(2, surface.posts);
        idleFor(1000);
        assertEquals(3, surface.posts);

        engine.onVisibilityChanged(false);
        int posts = surface.posts;
        idleFor(3000);
        assertEquals(posts, surface.posts);

        engine.onVisibilityChanged(true);
        engine.onAmbientModeChanged(true);
        // Counted after both calls, since showing and entering ambient may each post a frame of
        // their own.
        posts = surface.posts;
        idleFor(3000);
        assertEquals(posts, surface.posts);

        engine.onAmbientModeChanged(false);
        engine.onDestroy();
        posts = surface.posts;
        idleFor(3000);
        assertEquals(posts, surface.posts);
    }

    @Test
    public void timeZoneFollowsTheBroadcastWhileVisibleAndTheDefaultWhenShown() {
        Intent zoneChanged = new Intent(Intent.ACTION_TIMEZONE_CHANGED);
        show("2026-12-15T23:30:00Z", new Bundle());
        assertTrue(surface.texts.containsKey("15"));

        // Tokyo is nine hours ahead of UTC, so 23:30 becomes 08:30 of the next day, a Wednesday;
        // the idle lets the next tick draw it.
        context.sendBroadcast(zoneChanged.putExtra("time-zone", "Asia/Tokyo"));
        idleFor(1000);
        assertTrue(surface.texts.containsKey("16"));
        assertTrue(surface.texts.containsKey(context.getString(R.string.wednesday)));

        engine.onVisibilityChanged(false);
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(zoneChanged));

        // Changed while no receiver listens, so showing again must read the default itself; Los
        // Angeles, eight hours behind UTC here, is back on the first day.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Los_Angeles"));
        engine.onVisibilityChanged(true);
        shadowOf(getMainLooper()).idle();
        assertTrue(surface.texts.containsKey("15"));
    }
}
