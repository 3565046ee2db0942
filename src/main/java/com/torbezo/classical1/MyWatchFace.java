/*
 * Draws an analog watch face on an Android wearable canvas: hour ticks and numerals, hour, minute
 * and second hands, and a small day-of-month and weekday readout that can also show a battery
 * gauge. The engine builds its paints and sine/cosine tick tables once in onCreate, and its first
 * onDraw derives every length, stroke width and tick coordinate from the screen bounds and caches
 * them in fields. Each later onDraw reads the current time, computes hand angles, moves the
 * readout to the side of the dial away from the hands, and paints the frame with interactive or
 * ambient paints chosen by !c(). UpdateHandler drives once-per-second redraws through
 * scheduleTimeTick while the engine is visible and c() is false, and a time zone receiver is
 * registered only while the face is visible. A tap inside the readout flips alternateLayout, which
 * shifts the text and adds the battery gauge.
 */
package com.torbezo.classical1;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.service.wallpaper.WallpaperService;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.support.wearable.watchface.WatchFaceService;
import android.support.wearable.watchface.WatchFaceStyle;
import android.text.format.Time;
import android.view.SurfaceHolder;

import java.lang.ref.WeakReference;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Analog watch face with a date and battery complication. In ambient mode, the second hand isn't
 * displayed. On devices with low-bit ambient mode, drawing is done without anti-aliasing in ambient mode.
 */
public class MyWatchFace extends CanvasWatchFaceService {
    
    /**
     * Reads the sticky ACTION_BATTERY_CHANGED broadcast, which registerReceiver returns when given
     * a null receiver, and turns its level and scale extras into a fraction; level 45 with scale
     * 100 gives 0.45. onDraw calls this on every frame while alternateLayout is true and
     * multiplies the result by the inner battery width. If both extras are missing they default to
     * -1 and the ratio comes out as 1.0.
     */
    private float getBatteryLevel() {
        Intent batteryIntent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        // The float cast makes this a real division; integer division would give 0 for any level
        // below the scale.
        return ((float)level / scale);
    }

    /**
     * The service's a() and b() overrides and onCreateEngine all go through createEngine, so each
     * call builds a separate WatchFaceEngine with its own paints, handler and state.
     */
    @Override
    public CanvasWatchFaceService.Engine a() {
        return createEngine();
    }

    @Override
    public WatchFaceService.Engine b() {
        return createEngine();
    }

    /**
     * scheduleTimeTick uses this to align the next redraw to the start of the next wall-clock
     * second.
     */
    private static final long ONE_SECOND_MILLIS = TimeUnit.SECONDS.toMillis(1);

    public MyWatchFace.WatchFaceEngine createEngine() {
        return new WatchFaceEngine();
    }

    @Override
    public WallpaperService.Engine onCreateEngine() {
        return createEngine();
    }

    private class WatchFaceEngine extends CanvasWatchFaceService.Engine {

        /**
         * The handler reaches this engine only through a weak reference, so a pending message does
         * not keep the engine reachable; onDestroy also clears pending messages.
         */
        final Handler updateHandler = new UpdateHandler(this);

        /**
         * Guards against registering the receiver twice or unregistering one that is not
         * registered, since Context.unregisterReceiver throws IllegalArgumentException for an
         * unknown receiver.
         */
        boolean timeZoneReceiverRegistered = false;
        final BroadcastReceiver timeZoneReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The broadcast carries the new zone ID in the "time-zone" extra; clear resets the
                // Time fields in that zone and setToNow refills them, so the next frame shows the
                // new local time.
                time.clear(intent.getStringExtra("time-zone"));
                time.setToNow();
            }
        };
        /**
         * onDraw sets this to !c() at the start of each frame, and it then chooses between the
         * white interactive face and the black ambient face for every element.
         */
        boolean interactive;

        @Override
        public void onCreate(SurfaceHolder holder) {
            super.onCreate(holder);

            setWatchFaceStyle(new WatchFaceStyle.Builder(MyWatchFace.this)
                    .f(1)
                    .e(3)
                    .a(1)
                    .d(1)
                    .c(1)
                    .b(0)
                    .a(false)
                    .b(true)
                    .a());

            // Only colours, anti-aliasing, stroke caps, styles and text alignment are set here;
            // stroke widths, text sizes and shadow layers depend on the screen size and are set in
            // the first onDraw layout pass. Interactive paints take their colours from resources,
            // while the ambient paints are fixed white, except ambientCenterPaint, which is black.
            Resources resources = MyWatchFace.this.getResources();

            // Create graphic styles
            centerDotPaint = new Paint();
            centerDotPaint.setColor(Color.WHITE);
            centerDotPaint.setAntiAlias(true);

            handPaint = new Paint();
            handPaint.setColor(resources.getColor(R.color.analog_hands));
            handPaint.setAntiAlias(true);
            handPaint.setStrokeCap(Paint.Cap.BUTT);

            hourHandPaint = new Paint();
            hourHandPaint.setColor(resources.getColor(R.color.analog_hands2));
            hourHandPaint.setAntiAlias(true);
            hourHandPaint.setStrokeCap(Paint.Cap.BUTT);

            minuteHandPaint = new Paint();
            minuteHandPaint.setColor(resources.getColor(R.color.analog_hands2));
            minuteHandPaint.setAntiAlias(true);
            minuteHandPaint.setStrokeCap(Paint.Cap.BUTT);

            handTipPaint = new Paint();
            handTipPaint.setColor(resources.getColor(R.color.analog_hands4));
            handTipPaint.setAntiAlias(true);
            handTipPaint.setStrokeCap(Paint.Cap.BUTT);

            ambientHandPaint = new Paint();
            ambientHandPaint.setColor(Color.WHITE);
            ambientHandPaint.setAntiAlias(true);
            ambientHandPaint.setStrokeCap(Paint.Cap.BUTT);

            ambientHourPaint = new Paint();
            ambientHourPaint.setColor(Color.WHITE);
            ambientHourPaint.setAntiAlias(true);
            ambientHourPaint.setStrokeCap(Paint.Cap.BUTT);

            ambientMinutePaint = new Paint();
            ambientMinutePaint.setColor(Color.WHITE);
            ambientMinutePaint.setAntiAlias(true);
            ambientMinutePaint.setStrokeCap(Paint.Cap.BUTT);

            ambientCenterPaint = new Paint();
            ambientCenterPaint.setColor(Color.BLACK);
            ambientCenterPaint.setAntiAlias(true);
            ambientCenterPaint.setStrokeCap(Paint.Cap.BUTT);

            minorTickPaint = new Paint();
            minorTickPaint.setColor(resources.getColor(R.color.analog_ticks));
            minorTickPaint.setAntiAlias(true);
            minorTickPaint.setStrokeCap(Paint.Cap.BUTT);

            majorTickPaint = new Paint();
            majorTickPaint.setColor(resources.getColor(R.color.analog_ticks));
            majorTickPaint.setAntiAlias(true);
            majorTickPaint.setStrokeCap(Paint.Cap.BUTT);

            numeralPaint = new Paint();
            numeralPaint.setTextAlign(Paint.Align.CENTER);
            numeralPaint.setColor(resources.getColor(R.color.analog_text));
            numeralPaint.setAntiAlias(true);

            datePaint = new Paint();
            datePaint.setTextAlign(Paint.Align.CENTER);
            datePaint.setColor(resources.getColor(R.color.analog_text2));
            datePaint.setAntiAlias(true);

            weekdayPaint = new Paint();
            weekdayPaint.setTextAlign(Paint.Align.CENTER);
            weekdayPaint.setColor(resources.getColor(R.color.analog_text2));
            weekdayPaint.setAntiAlias(true);

            ambientDatePaint = new Paint();
            ambientDatePaint.setTextAlign(Paint.Align.CENTER);
            ambientDatePaint.setColor(Color.WHITE);
            ambientDatePaint.setAntiAlias(true);

            ambientWeekdayPaint = new Paint();
            ambientWeekdayPaint.setTextAlign(Paint.Align.CENTER);
            ambientWeekdayPaint.setColor(Color.WHITE);
            ambientWeekdayPaint.setAntiAlias(true);

            batteryOutlinePaint = new Paint();
            batteryOutlinePaint.setColor(resources.getColor(R.color.battery));
            // The outline paints use the stroke style, so drawRect draws only the battery's
            // border; the fill paints keep the default fill style.
            batteryOutlinePaint.setStyle(Paint.Style.STROKE);
            batteryOutlinePaint.setAntiAlias(true);

            ambientBatteryOutlinePaint = new Paint();
            ambientBatteryOutlinePaint.setColor(Color.WHITE);
            ambientBatteryOutlinePaint.setStyle(Paint.Style.STROKE);
            ambientBatteryOutlinePaint.setAntiAlias(true);

            batteryFillPaint = new Paint();
            batteryFillPaint.setColor(resources.getColor(R.color.battery));
            batteryFillPaint.setAntiAlias(true);

            ambientBatteryFillPaint = new Paint();
            ambientBatteryFillPaint.setColor(Color.WHITE);
            ambientBatteryFillPaint.setAntiAlias(true);

            // Allocate time object
            time = new Time();

            // Pre-calculate sine and cosine values for "tick" marks
            sinTable = new float[60];
            cosTable = new float[60];
            // The 60 ticks split into 12 hour ticks at every fifth index and 48 minor ticks at the
            // rest, so the two index arrays together hold each index from 0 to 59 once. The
            // counters are shared fields that onDraw reuses, so they are reset here before the
            // loop.
            minorTickIndices = new int[48];
            hourTickIndices = new int[12];
            numeralText = new String[12];
            minorTickCounter = 0;
            hourTickCounter = 0;
            tickIndex = 0;
            // Angles count clockwise from 12 o'clock; onDraw uses the sine as the x offset and the
            // cosine as the upward y offset.
            while (tickIndex < 60) {
                // 2 * PI / 60 radians per tick
                tickAngle = tickIndex * 0.10471976f;
                sinTable[tickIndex] = (float) Math.sin(tickAngle);
                cosTable[tickIndex] = (float) Math.cos(tickAngle);

                // Index 0 is the first hour tick and gets the label "12"; later hour ticks are
                // labelled with their counter, so index 15, the fourth hour tick with counter 3,
                // reads "3" and index 55 reads "11".
                if (tickIndex % 5 == 0) {
                    hourTickIndices[hourTickCounter] = tickIndex;
                    if (hourTickCounter == 0) {
                        numeralText[hourTickCounter] = Integer.toString(12);
                    } else {
                        numeralText[hourTickCounter] = Integer.toString(hourTickCounter);
                    }
                    hourTickCounter++;
                } else {
                    minorTickIndices[minorTickCounter] = tickIndex;
                    minorTickCounter++;
                }

                tickIndex++;
            }

            // These coordinate arrays are sized to match the tick counts but stay zero until the
            // first onDraw fills them from the screen bounds.
            numeralX = new float[12];
            numeralY = new float[12];
            majorInnerX = new float[12];
            majorInnerY = new float[12];
            majorOuterX = new float[12];
            majorOuterY = new float[12];
            minorInnerX = new float[minorTickIndices.length];
            minorInnerY = new float[minorTickIndices.length];
            minorOuterX = new float[minorTickIndices.length];
            minorOuterY = new float[minorTickIndices.length];
        }

        @Override
        public void onDestroy() {
            // Drops any pending tick message so the handler does not redraw an engine the
            // framework is destroying.
            updateHandler.removeMessages(MSG_UPDATE_TIME);
            super.onDestroy();
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);

            // The receiver is off while the face is hidden, so a zone change may have been missed;
            // after re-registering, the Time object is re-read from the current default zone.
            if (visible) {
                registerTimeZoneReceiver();
                time.clear(TimeZone.getDefault().getID());
                time.setToNow();
            } else {
                unregisterTimeZoneReceiver();
            }

            // Runs in both cases, so becoming visible starts the per-second ticks and becoming
            // hidden stops them.
            updateTimer();
        }

        private void registerTimeZoneReceiver() {
            if (!timeZoneReceiverRegistered) {
                timeZoneReceiverRegistered = true;
                IntentFilter filter = new IntentFilter(Intent.ACTION_TIMEZONE_CHANGED);
                MyWatchFace.this.registerReceiver(timeZoneReceiver, filter);
            }
        }

        private void unregisterTimeZoneReceiver() {
            if (timeZoneReceiverRegistered) {
                timeZoneReceiverRegistered = false;
                MyWatchFace.this.unregisterReceiver(timeZoneReceiver);
            }
        }

        /**
         * Starts the {@link #updateHandler} timer if it should be running and stops it otherwise.
         */
        private void updateTimer() {
            // Clearing the queue first means repeated calls do not start parallel tick chains.
            updateHandler.removeMessages(MSG_UPDATE_TIME);
            if (shouldTimerBeRunning()) {
                // The immediate message makes the handler call scheduleTimeTick at once; that
                // method then re-arms itself for each following second.
                updateHandler.sendEmptyMessage(MSG_UPDATE_TIME);
            }
        }

        private boolean shouldTimerBeRunning() {
            // Ticks run only while the engine is visible and c() returns false; onDraw uses the
            // same !c() value to decide interactive drawing.
            return isVisible() && !c();
        }

        /**
         * UpdateHandler calls this for each MSG_UPDATE_TIME. It calls a() first and then, if the
         * timer conditions still hold, posts the next message, so the chain stops by itself once
         * the face is hidden or c() becomes true.
         */
        private void scheduleTimeTick() {
            a(); // Call this to execute onDraw() and update the animation frame
            if (shouldTimerBeRunning()) {
                long timeMs = System.currentTimeMillis();
                // Waits only for the rest of the current second, so ticks land near second
                // boundaries: at a time ending in 250 ms the delay is 1000 − 250 = 750 ms, and at
                // exactly 0 ms it is a full 1000 ms.
                long delayMs = (ONE_SECOND_MILLIS - (timeMs % ONE_SECOND_MILLIS));
                updateHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIME, delayMs);
            }
        }

        boolean lowBitAmbient;

        @Override
        public void onPropertiesChanged(Bundle bundle) {
            super.onPropertiesChanged(bundle);
            // Reads the "low_bit_ambient" entry of the properties bundle and falls back to false
            // when it is absent; onAmbientModeChanged uses it to decide whether to change
            // anti-aliasing.
            lowBitAmbient = bundle.getBoolean("low_bit_ambient", false);
        }

        boolean inAmbientMode;

        @Override
        public void onAmbientModeChanged(boolean inAmbientMode) {
            super.onAmbientModeChanged(inAmbientMode);

            // The comparison skips the paint changes when the framework repeats the same mode, but
            // updateTimer below still runs every time.
            if (this.inAmbientMode != inAmbientMode) {
                this.inAmbientMode = inAmbientMode;
                // On low-bit screens anti-aliasing is switched off for every paint while in
                // ambient mode and back on when leaving it; on other screens the paints keep the
                // anti-aliasing set in onCreate.
                if (lowBitAmbient) {
                    centerDotPaint.setAntiAlias(!inAmbientMode);
                    handPaint.setAntiAlias(!inAmbientMode);
                    hourHandPaint.setAntiAlias(!inAmbientMode);
                    minuteHandPaint.setAntiAlias(!inAmbientMode);
                    handTipPaint.setAntiAlias(!inAmbientMode);
                    ambientHandPaint.setAntiAlias(!inAmbientMode);
                    ambientHourPaint.setAntiAlias(!inAmbientMode);
                    ambientMinutePaint.setAntiAlias(!inAmbientMode);
                    ambientCenterPaint.setAntiAlias(!inAmbientMode);
                    majorTickPaint.setAntiAlias(!inAmbientMode);
                    minorTickPaint.setAntiAlias(!inAmbientMode);
                    numeralPaint.setAntiAlias(!inAmbientMode);
                    datePaint.setAntiAlias(!inAmbientMode);
                    weekdayPaint.setAntiAlias(!inAmbientMode);
                    ambientDatePaint.setAntiAlias(!inAmbientMode);
                    ambientWeekdayPaint.setAntiAlias(!inAmbientMode);
                    batteryOutlinePaint.setAntiAlias(!inAmbientMode);
                    ambientBatteryOutlinePaint.setAntiAlias(!inAmbientMode);
                    batteryFillPaint.setAntiAlias(!inAmbientMode);
                    ambientBatteryFillPaint.setAntiAlias(!inAmbientMode);
                }
                a();
            }
            // Re-evaluates the tick chain after the mode change, because shouldTimerBeRunning
            // depends on c().
            updateTimer();
        }

        @Override
        public void b() {
            super.b();
            a();
        }

        @Override
        public void onTapCommand(int tapType, int x, int y, long eventTime) {
            // Tap type 2 is a completed tap
            if (tapType == 2) {
                // The offset is measured from the complication centre computed by the most recent
                // onDraw, so the hit area follows the readout as it moves around the dial.
                tapDx = x - complicationX;
                tapDy = y - complicationY;
                // Comparing squared distances avoids a square root. With radius 160 the tap radius
                // is 48 and its square is 2304, so a tap 30 px right and 30 px below the centre
                // (1800) toggles the layout, while one 40 px right and 30 px below (2500) does
                // not.
                if ((tapDx * tapDx) + (tapDy * tapDy) <= tapRadiusSquared) { // Was the tap within the date complication?
                    alternateLayout = !alternateLayout; // Toggle the alternateLayout boolean and update accordingly
                }
            }
            // a() is called for every tap type, whether or not alternateLayout changed.
            a();
        }

        boolean needsLayoutInit = true; // true if the watch face layout rendering variables need to be initialized (or reinitialized in this case)
        /**
         * These layout fields are pixel values filled once by the first onDraw from radius, which
         * is half the shorter side of the bounds. scale is radius/160 and fineScale is radius/450,
         * so a 320 × 320 face gives radius 160, scale 1 and fineScale about 0.356.
         */
        float centerX;
        float centerY;
        float radius;
        float scale;
        float fineScale;
        float numeralRadius;
        float tickOuterRadius;
        float majorTickInnerRadius;
        float minorTickInnerRadius;
        float tailLength;
        float hourHandMidLength;
        float minuteHandMidLength;
        float secondHandLength;
        float hourHandTipStart;
        float hourHandLength;
        float minuteHandTipStart;
        float minuteHandLength;
        float complicationRadius;
        float dateOffsetNormal;
        float dateOffsetAlternate;
        float weekdayOffsetNormal;
        float weekdayOffsetAlternate;
        float centerDotRadius;
        float centerCapRadius;
        float shadowRadius;
        float shadowOffset;
        float thinStroke;
        float thickStroke;
        float mediumStroke;
        float dateTextSize;
        float weekdayTextSize;
        float numeralBaseY;
        float dateTextY;
        float dateTextAltY;
        float weekdayTextY;
        float weekdayTextAltY;

        @Override
        public void onDraw(Canvas canvas, Rect bounds) {
            // Layout values are derived from the bounds of the first draw. Nothing sets
            // needsLayoutInit back to true.
            if (needsLayoutInit) {
                // Taking the smaller half-dimension keeps the dial inside non-square bounds; 400 ×
                // 320 bounds give a centre of (200, 160) and a radius of 160.
                centerX = bounds.width() * 0.5f;
                centerY = bounds.height() * 0.5f;
                radius = Math.min(centerX, centerY);
                // Fixed sizes such as stroke widths and text sizes are written for a 160 px radius
                // and multiplied by scale, while the radius and length values are plain fractions
                // of radius.
                scale = radius / 160.0f;
                fineScale = radius / 450.0f;
                numeralRadius = 0.720f * radius;
                tickOuterRadius = 0.940f * radius;
                majorTickInnerRadius = 0.840f * radius;
                minorTickInnerRadius = 0.890f * radius;
                tailLength = 0.180f * radius;
                hourHandMidLength = 0.430f * radius;
                minuteHandMidLength = 0.720f * radius;
                secondHandLength = 0.800f * radius;
                // Each hand has a thin tail up to tailLength, a thick body up to its mid length,
                // and a tip inlay drawn over the body between its tip start and its length. For
                // the minute hand the inlay runs from 0.595 to 0.695 of the radius, inside a body
                // that ends at 0.72.
                hourHandTipStart = 0.305f * radius;
                hourHandLength = 0.405f * radius;
                minuteHandTipStart = 0.595f * radius;
                minuteHandLength = (0.595f + 0.1f) * radius;
                complicationRadius = 0.36f * radius;
                // These are vertical offsets from the complication centre, not screen positions,
                // and negative values move text up. The alternate values sit 0.073 radius higher
                // than the normal ones, which leaves room for the battery below.
                dateOffsetNormal = -0.055f * radius;
                dateOffsetAlternate = -0.128f * radius;
                weekdayOffsetNormal = 0.088f * radius;
                weekdayOffsetAlternate = 0.015f * radius;
                centerDotRadius = 0.0166666667f * radius;
                centerCapRadius = 0.05f * radius;
                shadowRadius = 5.0f * scale;
                shadowOffset = 4.0f * scale;
                thinStroke = 3.0f * scale;
                thickStroke = 10.0f * scale;
                mediumStroke = 8.0f * scale;
                dateTextSize = 27.0f * scale;
                weekdayTextSize = 12.0f * scale;

                // Sets apply shadow layer for the line drawing tools
                handPaint.setStrokeWidth(thinStroke);
                // The three interactive hand paints get a black drop shadow offset down and to the
                // right; handTipPaint and the ambient paints get none.
                handPaint.setShadowLayer(shadowRadius, shadowOffset, shadowOffset, Color.BLACK);

                hourHandPaint.setStrokeWidth(thickStroke);
                hourHandPaint.setShadowLayer(shadowRadius, shadowOffset, shadowOffset, Color.BLACK);

                minuteHandPaint.setStrokeWidth(mediumStroke);
                minuteHandPaint.setShadowLayer(shadowRadius, shadowOffset, shadowOffset, Color.BLACK);

                handTipPaint.setStrokeWidth(thinStroke);
                ambientHandPaint.setStrokeWidth(thinStroke);
                ambientHourPaint.setStrokeWidth(thickStroke);
                ambientMinutePaint.setStrokeWidth(mediumStroke);
                ambientCenterPaint.setStrokeWidth(thinStroke);

                minorTickPaint.setStrokeWidth( 1.5f * scale);
                majorTickPaint.setStrokeWidth(5.0f * scale);
                numeralPaint.setTextSize(27.0f * scale);
                datePaint.setTextSize(dateTextSize);
                weekdayPaint.setTextSize(weekdayTextSize);
                ambientDatePaint.setTextSize(dateTextSize);
                ambientWeekdayPaint.setTextSize(weekdayTextSize);

                // Shift numerals and date text down by an offset depending on their text size
                numeralBaseY = centerY + 27.0f * fineScale;
                dateTextY = dateOffsetNormal + 27.0f * fineScale;
                dateTextAltY = dateOffsetAlternate + 27.0f * fineScale;
                weekdayTextY = weekdayOffsetNormal + 12.0f * fineScale;
                weekdayTextAltY = weekdayOffsetAlternate + 12.0f * fineScale;

                // These are used to determine battery outline and fill geometry
                batteryStrokeWidth = 0.008f * 160.0f * scale;
                batteryOutlinePaint.setStrokeWidth(batteryStrokeWidth);
                ambientBatteryOutlinePaint.setStrokeWidth(batteryStrokeWidth);
                batteryBorderWidth = 0.008f * radius;
                batteryWidth = 0.16f * radius;
                batteryHeight = 0.08f * radius;
                batteryNubWidth = 0.018f * radius;
                batteryNubHeight = 0.04f * radius;
                batteryCenterY = 0.142f * radius;
                batteryLeft = -batteryWidth / 2.0f;
                // The body extents use an upward-positive y, with top at +half height. The Y
                // values below convert them to screen offsets by subtracting from batteryCenterY,
                // which places the battery 0.142 radius below the complication centre.
                batteryTop = batteryHeight / 2.0f;
                batteryRight = batteryWidth / 2.0f;
                batteryBottom = -batteryHeight / 2.0f;
                // The inner bounds are inset by 1.5 border widths; with radius 160 the body spans
                // x −12.8 to 12.8, the inner area spans −10.88 to 10.88, and batteryInnerWidth is
                // 21.76.
                batteryInnerLeft = batteryLeft + 1.5f * batteryBorderWidth;
                batteryInnerTop = batteryTop - 1.5f * batteryBorderWidth;
                batteryInnerRight = batteryRight - 1.5f * batteryBorderWidth;
                batteryInnerBottom = batteryBottom + 1.5f * batteryBorderWidth;
                batteryInnerWidth = batteryInnerRight - batteryInnerLeft;
                nubLeft = batteryRight;
                nubHalfHeight = batteryNubHeight / 2.0f;
                // The nub sits against the right edge of the body, centred on batteryCenterY.
                nubRight = nubLeft + batteryNubWidth;
                nubBottom = -batteryNubHeight / 2.0f;
                // With radius 160 the body spans screen offsets 16.32 to 29.12 below the
                // complication centre, and the nub spans 19.52 to 25.92.
                batteryOuterTop = batteryCenterY - batteryTop;
                batteryOuterBottom = batteryCenterY - batteryBottom;
                nubTopY = batteryCenterY - nubHalfHeight;
                nubBottomY = batteryCenterY - nubBottom;
                batteryInnerTopY = batteryCenterY - batteryInnerTop;
                batteryInnerBottomY = batteryCenterY - batteryInnerBottom;

                // The tap circle shares the complication centre, and its radius of 0.3 radius is
                // smaller than the complication's 0.36 radius distance from the dial centre, so
                // taps on the dial centre never toggle the layout.
                tapRadius = 0.3f * radius;
                tapRadiusSquared = tapRadius * tapRadius;

                hourTickCounter = 0;
                while (hourTickCounter < 12) {
                    // Screen y grows downward, so y subtracts the cosine; tick 15 (3 o'clock) has
                    // sin 1 and cos 0 and lands at x = centerX + r, y = centerY. Numerals start
                    // from numeralBaseY instead of centerY to carry the baseline shift.
                    majorInnerX[hourTickCounter] = centerX + sinTable[hourTickIndices[hourTickCounter]] * majorTickInnerRadius;
                    majorInnerY[hourTickCounter] = centerY - cosTable[hourTickIndices[hourTickCounter]] * majorTickInnerRadius;
                    majorOuterX[hourTickCounter] = centerX + sinTable[hourTickIndices[hourTickCounter]] * tickOuterRadius;
                    majorOuterY[hourTickCounter] = centerY - cosTable[hourTickIndices[hourTickCounter]] * tickOuterRadius;
                    numeralX[hourTickCounter] = centerX + sinTable[hourTickIndices[hourTickCounter]] * numeralRadius;
                    numeralY[hourTickCounter] = numeralBaseY - cosTable[hourTickIndices[hourTickCounter]] * numeralRadius;
                    hourTickCounter++;
                }
                minorTickCounter = 0;
                // Walks all 48 minor ticks in the same way; minor ticks have no numerals and start
                // closer to the rim than the hour ticks.
                while (minorTickCounter < minorTickIndices.length) {
                    minorInnerX[minorTickCounter] = centerX + sinTable[minorTickIndices[minorTickCounter]] * minorTickInnerRadius;
                    minorInnerY[minorTickCounter] = centerY - cosTable[minorTickIndices[minorTickCounter]] * minorTickInnerRadius;
                    minorOuterX[minorTickCounter] = centerX + sinTable[minorTickIndices[minorTickCounter]] * tickOuterRadius;
                    minorOuterY[minorTickCounter] = centerY - cosTable[minorTickIndices[minorTickCounter]] * tickOuterRadius;
                    minorTickCounter++;
                }

                needsLayoutInit = false;
            }

            // c() is read once per frame here, so every element of one frame uses the same mode.
            interactive = !c();

            // Refreshing the Time object on every frame keeps the hands current, even for redraws
            // that do not come from the tick handler.
            time.setToNow();

            // 2 * PI / 60 radians per second and per minute, 2 * PI / 12 per hour
            second = time.second;
            // The second angle moves in whole-second steps, so the second hand has no sub-second
            // motion.
            secondAngle = second * 0.10471976f;

            // Adding seconds/60 makes the minute hand creep between minutes: at 10:15:30,
            // minutePrecise is 15.5 and minuteAngle is about 1.623 rad.
            minutePrecise = time.minute + second * 0.016666668f;
            minuteAngle = minutePrecise * 0.10471976f;

            hour12 = time.hour;
            // Time.hour runs 0–23; folding 12–23 down to 0–11 keeps hourAngle below 2π.
            if (hour12 >= 12) {
                hour12 -= 12;
            }
            // At 3:30, hourAngle is (3 + 30/60) × π/6 ≈ 1.833 rad, halfway between the 3 and 4
            // numerals.
            hourAngle = (hour12 + minutePrecise * 0.016666668f) * 0.5235988f;

            // Each sine and cosine is computed once per frame and reused by all three segments of
            // its hand.
            sinHour = (float) Math.sin( hourAngle);
            cosHour = (float) Math.cos( hourAngle);
            sinMinute = (float) Math.sin(minuteAngle);
            cosMinute = (float) Math.cos(minuteAngle);

            // Place the complication on the side of the dial away from the hands
            handsMidAngle = (hourAngle + minuteAngle) * 0.5f;
            // Both hand angles lie in [0, 2π), so their average does too. The arc is a half turn
            // that starts at the average when it is below π/2 and otherwise ends at it;
            // arcMidAngle marks the middle of that arc.
            if (handsMidAngle < (float) (Math.PI / 2)) {
                arcStartAngle = handsMidAngle;
                arcEndAngle = handsMidAngle + (float) Math.PI;
            } else {
                arcStartAngle = handsMidAngle - (float) Math.PI;
                arcEndAngle = handsMidAngle;
            }
            arcMidAngle = (arcStartAngle + arcEndAngle) * 0.5f;

            // A hand in the arc's first half sends the readout to the arc's end, and a hand in the
            // second half sends it to the start; the second test wins when both hold. At 2:00,
            // hourAngle ≈ 1.047 and minuteAngle 0 give an average of ≈ 0.524, an arc from 0.524 to
            // 3.665 and a middle of ≈ 2.094. The hour hand falls in the first half, so
            // complicationAngle becomes ≈ 3.665.
            if      ((arcStartAngle <=  hourAngle) && ( hourAngle < arcMidAngle)
                    || (arcStartAngle <= minuteAngle) && (minuteAngle < arcMidAngle)) {
                complicationAngle = arcEndAngle;
            }
            if      ((arcMidAngle <=  hourAngle) && ( hourAngle <= arcEndAngle)
                    || (arcMidAngle <= minuteAngle) && (minuteAngle <= arcEndAngle)) {
                complicationAngle = arcStartAngle;
            }

            // Snap the complication to the nearest quarter turn
            complicationAngle = (float) (Math.PI / 2) * Math.round(complicationAngle * (float) (2 / Math.PI));

            // After snapping, 3.665 × 2/π ≈ 2.33 rounds to 2, so at 2:00 the readout sits at angle
            // π, straight below the centre at distance complicationRadius and away from hands
            // pointing at 12 and 2. onTapCommand tests taps against these coordinates.
            complicationX = centerX + ((float)Math.sin(complicationAngle)) * complicationRadius;
            complicationY = centerY - ((float)Math.cos(complicationAngle)) * complicationRadius;

            // Draw the background
            if (interactive) {
                canvas.drawColor(Color.WHITE);
            } else {
                canvas.drawColor(Color.BLACK);
            }

            // Ticks and numerals appear only on the interactive face; the ambient face shows only
            // the readout, the hands and the centre cap.
            if (interactive) {
                hourTickCounter = 0;
                while (hourTickCounter < 12) {
                    canvas.drawLine(majorInnerX[hourTickCounter], majorInnerY[hourTickCounter], majorOuterX[hourTickCounter], majorOuterY[hourTickCounter], majorTickPaint);
                    canvas.drawText(numeralText[hourTickCounter], numeralX[hourTickCounter], numeralY[hourTickCounter], numeralPaint);
                    hourTickCounter++;
                }
                minorTickCounter = 0;
                while (minorTickCounter < minorTickIndices.length) {
                    canvas.drawLine(minorInnerX[minorTickCounter], minorInnerY[minorTickCounter], minorOuterX[minorTickCounter], minorOuterY[minorTickCounter], minorTickPaint);
                    minorTickCounter++;
                }
            }

            // Look up the name of the day of the week
            weekDay = time.weekDay;
            // Time.weekDay runs from 0 for Sunday to 6 for Saturday, and the name is read from
            // string resources on every frame.
            switch (weekDay) {
                case Time.SUNDAY:
                    weekDayName = MyWatchFace.this.getString(R.string.sunday);
                    break;
                case Time.MONDAY:
                    weekDayName = MyWatchFace.this.getString(R.string.monday);
                    break;
                case Time.TUESDAY:
                    weekDayName = MyWatchFace.this.getString(R.string.tuesday);
                    break;
                case Time.WEDNESDAY:
                    weekDayName = MyWatchFace.this.getString(R.string.wednesday);
                    break;
                case Time.THURSDAY:
                    weekDayName = MyWatchFace.this.getString(R.string.thursday);
                    break;
                case Time.FRIDAY:
                    weekDayName = MyWatchFace.this.getString(R.string.friday);
                    break;
                case Time.SATURDAY:
                    weekDayName = MyWatchFace.this.getString(R.string.saturday);
                    break;
            }

            // Draw the day of the week and date text
            if (interactive) {
                // Both modes draw the same text at the same positions and differ only in paint;
                // alternateLayout selects the raised offsets that make room for the battery.
                if (alternateLayout) {
                    canvas.drawText(weekDayName, complicationX, complicationY + weekdayTextAltY, weekdayPaint);
                    canvas.drawText(Integer.toString(time.monthDay), complicationX, complicationY + dateTextAltY, datePaint);
                } else {
                    canvas.drawText(weekDayName, complicationX, complicationY + weekdayTextY, weekdayPaint);
                    canvas.drawText(Integer.toString(time.monthDay), complicationX, complicationY + dateTextY, datePaint);
                }
            } else {
                if (alternateLayout) {
                    canvas.drawText(weekDayName, complicationX, complicationY + weekdayTextAltY, ambientWeekdayPaint);
                    canvas.drawText(Integer.toString(time.monthDay), complicationX, complicationY + dateTextAltY, ambientDatePaint);
                } else {
                    canvas.drawText(weekDayName, complicationX, complicationY + weekdayTextY, ambientWeekdayPaint);
                    canvas.drawText(Integer.toString(time.monthDay), complicationX, complicationY + dateTextY, ambientDatePaint);
                }
            }

            if (alternateLayout) {
                // The fill grows from the inner left edge in proportion to the battery fraction:
                // at 0.5 with radius 160 it runs from −10.88 to 0, and at 1.0 it covers the whole
                // 21.76 px inner width.
                batteryFillRight = batteryInnerLeft + MyWatchFace.this.getBatteryLevel() * (batteryInnerWidth);
                if (interactive) {
                    // The gauge is drawn as outline, then nub, then level fill, all offset from
                    // the complication centre; ambient mode draws the same shapes with the white
                    // paints.
                    canvas.drawRect(complicationX + batteryLeft, complicationY + batteryOuterTop, complicationX + batteryRight, complicationY + batteryOuterBottom, batteryOutlinePaint);

                    canvas.drawRect(complicationX + nubLeft, complicationY + nubTopY, complicationX + nubRight, complicationY + nubBottomY, batteryFillPaint);

                    canvas.drawRect(complicationX + batteryInnerLeft, complicationY + batteryInnerTopY, complicationX + batteryFillRight, complicationY + batteryInnerBottomY, batteryFillPaint);
                } else {
                    canvas.drawRect(complicationX + batteryLeft, complicationY + batteryOuterTop, complicationX + batteryRight, complicationY + batteryOuterBottom, ambientBatteryOutlinePaint);

                    canvas.drawRect(complicationX + nubLeft, complicationY + nubTopY, complicationX + nubRight, complicationY + nubBottomY, ambientBatteryFillPaint);

                    canvas.drawRect(complicationX + batteryInnerLeft, complicationY + batteryInnerTopY, complicationX + batteryFillRight, complicationY + batteryInnerBottomY, ambientBatteryFillPaint);
                }
            }

            // Draw the hands
            if (interactive) {
                // The second hand is a single thin line drawn only on the interactive face, so
                // ambient frames have no second hand.
                canvas.drawLine(centerX, centerY,centerX + secondHandLength * (float)Math.sin(secondAngle), centerY - secondHandLength * (float)Math.cos(secondAngle), handPaint);

                // The minute hand is three strokes: a thin tail from the centre to tailLength, a
                // medium stroke from tailLength to minuteHandMidLength, and then a thin tip inlay
                // in handTipPaint drawn on top of the body.
                canvas.drawLine(centerX, centerY, centerX +     tailLength * sinMinute, centerY -     tailLength * cosMinute, handPaint);

                canvas.drawLine(centerX +     tailLength * sinMinute, centerY -     tailLength * cosMinute, centerX + minuteHandMidLength * sinMinute, centerY - minuteHandMidLength * cosMinute, minuteHandPaint);

                canvas.drawLine(centerX + minuteHandTipStart * sinMinute, centerY - minuteHandTipStart * cosMinute, centerX +  minuteHandLength * sinMinute, centerY -  minuteHandLength * cosMinute, handTipPaint);
            } else {
                // In ambient mode the body is white and the inlay uses the black
                // ambientCenterPaint, so the tip shows as a thin black line inside the white hand.
                canvas.drawLine(centerX, centerY, centerX + tailLength *     sinMinute, centerY - tailLength *     cosMinute, ambientHandPaint);

                canvas.drawLine(centerX + tailLength * sinMinute, centerY - tailLength * cosMinute, centerX + minuteHandMidLength * sinMinute, centerY - minuteHandMidLength * cosMinute, ambientMinutePaint);

                canvas.drawLine(centerX + minuteHandTipStart * sinMinute, centerY - minuteHandTipStart * cosMinute, centerX +  minuteHandLength * sinMinute, centerY -  minuteHandLength * cosMinute, ambientCenterPaint);
            }
            // The hour hand is drawn after the minute hand, so it lies on top where the two cross;
            // its body uses the thicker stroke.
            if (interactive) {
                canvas.drawLine(centerX, centerY, centerX +     tailLength * sinHour, centerY -     tailLength * cosHour, handPaint);

                canvas.drawLine(centerX +     tailLength * sinHour, centerY -     tailLength * cosHour, centerX + hourHandMidLength * sinHour, centerY - hourHandMidLength * cosHour, hourHandPaint);

                canvas.drawLine(centerX + hourHandTipStart * sinHour,centerY - hourHandTipStart * cosHour, centerX +  hourHandLength * sinHour, centerY -  hourHandLength * cosHour, handTipPaint);
            } else {
                canvas.drawLine(centerX, centerY, centerX + tailLength * sinHour, centerY - tailLength * cosHour, ambientHandPaint);

                canvas.drawLine(centerX + tailLength * sinHour, centerY - tailLength * cosHour, centerX + hourHandMidLength * sinHour, centerY - hourHandMidLength * cosHour, ambientHourPaint);

                canvas.drawLine(centerX + hourHandTipStart * sinHour,centerY - hourHandTipStart * cosHour, centerX +  hourHandLength * sinHour, centerY -  hourHandLength * cosHour, ambientCenterPaint);
            }

            // The centre cap and dot are drawn last so they cover the inner ends of all hands; in
            // ambient mode the dot is black on a white cap.
            if (interactive) {
                canvas.drawCircle(centerX, centerY, centerCapRadius, handPaint);
                canvas.drawCircle(centerX, centerY, centerDotRadius, centerDotPaint);
            } else {
                canvas.drawCircle(centerX, centerY, centerCapRadius, ambientHandPaint);
                canvas.drawCircle(centerX, centerY, centerDotRadius, ambientCenterPaint);
            }
        }

        /**
         * Handle updating the time periodically in interactive mode.
         */
        final static int MSG_UPDATE_TIME = 0;

        Time time;

        /**
         * These per-frame values are overwritten by each onDraw from the current time.
         */
        int second;
        float secondAngle;
        float minutePrecise;
        float minuteAngle;
        int hour12;
        float hourAngle;
        float sinHour;
        float cosHour;
        float sinMinute;
        float cosMinute;
        float handsMidAngle;
        float arcStartAngle;
        float arcEndAngle;
        float arcMidAngle;
        float complicationAngle;
        int weekDay;
        String weekDayName;

        /**
         * The battery values are offsets from the complication centre, computed once in the layout
         * pass; only batteryFillRight changes from frame to frame.
         */
        float batteryStrokeWidth;
        float batteryBorderWidth;
        float batteryWidth;
        float batteryHeight;
        float batteryNubWidth;
        float batteryNubHeight;
        float batteryCenterY;
        float batteryLeft;
        float batteryTop;
        float batteryRight;
        float batteryBottom;
        float batteryInnerLeft;
        float batteryInnerTop;
        float batteryInnerRight;
        float batteryInnerBottom;
        float batteryInnerWidth;
        float batteryFillRight;
        float nubLeft;
        float nubHalfHeight;
        float nubRight;
        float nubBottom;
        float batteryOuterTop;
        float batteryOuterBottom;
        float nubTopY;
        float nubBottomY;
        float batteryInnerTopY;
        float batteryInnerBottomY;

        /**
         * onDraw writes these and onTapCommand reads them, so before the first frame both are 0.
         */
        float complicationX;
        float complicationY;

        float tapRadius;
        float tapRadiusSquared;
        float tapDx;
        float tapDy;

        /**
         * tickAngle and tickIndex are used only by the table-building loop in onCreate.
         */
        float tickAngle;

        /**
         * Each table has 60 entries, one per minute tick, indexed by tick number.
         */
        float[] sinTable;
        float[] cosTable;
        int tickIndex;

        /**
         * These hold tick numbers into sinTable and cosTable: 12 hour ticks and 48 minor ticks.
         */
        int[] minorTickIndices;
        int[] hourTickIndices;
        int minorTickCounter;
        int hourTickCounter;

        /**
         * These hold the screen coordinates of tick ends and numerals; the layout pass fills them
         * once and every interactive frame reuses them.
         */
        float[] numeralX;
        float[] numeralY;
        float[] majorInnerX;
        float[] majorInnerY;
        float[] majorOuterX;
        float[] majorOuterY;
        float[] minorInnerX;
        float[] minorInnerY;
        float[] minorOuterX;
        float[] minorOuterY;

        String[] numeralText;

        Paint centerDotPaint;
        Paint handPaint;
        Paint hourHandPaint;
        Paint minuteHandPaint;
        Paint handTipPaint;
        Paint ambientHandPaint;
        Paint ambientHourPaint;
        Paint ambientMinutePaint;
        Paint ambientCenterPaint;
        Paint minorTickPaint;
        Paint majorTickPaint;
        Paint numeralPaint;
        Paint datePaint;
        Paint weekdayPaint;
        Paint ambientDatePaint;
        Paint ambientWeekdayPaint;
        Paint ambientBatteryOutlinePaint;
        Paint batteryOutlinePaint;
        Paint batteryFillPaint;
        Paint ambientBatteryFillPaint;

        /**
         * Starts false, and each tap inside the readout flips it; when it is true, onDraw raises
         * the text and draws the battery gauge.
         */
        boolean alternateLayout = false;
    } // end WatchFaceEngine

    private static class UpdateHandler extends Handler {
        /**
         * The weak reference lets the engine be collected even while a delayed message still waits
         * in the queue.
         */
        private final WeakReference<MyWatchFace.WatchFaceEngine> engineRef;

        public UpdateHandler(MyWatchFace.WatchFaceEngine engine) {
            this.engineRef = new WeakReference<>(engine);
        }

        @Override
        public void handleMessage(Message message) {
            // If the engine has been collected, the message is dropped and no further tick is
            // posted, which ends the chain.
            MyWatchFace.WatchFaceEngine engine = engineRef.get();
            if (engine != null) {
                switch (message.what) {
                    // The tick message hands control to scheduleTimeTick, which posts the next
                    // message itself.
                    case WatchFaceEngine.MSG_UPDATE_TIME:
                        engine.scheduleTimeTick();
                        break;
                }
            }
        }
    } // end UpdateHandler
} // end MyWatchFace
