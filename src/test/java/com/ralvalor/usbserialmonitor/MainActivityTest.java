/*
 * Robolectric tests that run MainActivity, drive it with touch events and with bytes written into
 * the shadow USB connection, and then check the static state and what a single frame drew. The
 * state is static and outlives each activity, so reset clears the slots and modes before every
 * test. start builds a fresh activity through onCreate and onResume, and frame draws the view into
 * a Frame that records texts and bitmap paints instead of pixels.
 */
package com.ralvalor.usbserialmonitor;

import static com.ralvalor.usbserialmonitor.MainActivity.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    // What one frame drew: the texts, and each bitmap with the paint it was last drawn with
    static class Frame extends Canvas {
        List<String> texts = new ArrayList<>();
        Map<Bitmap, Paint> bitmaps = new HashMap<>();

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            // Only the text is recorded, so tests check what was written, not where it was drawn.
            texts.add(text);
        }

        @Override
        public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
            // A later draw of the same bitmap overwrites its entry. containsKey tells a bitmap
            // drawn with no paint apart from one that was never drawn.
            bitmaps.put(bitmap, paint);
        }
    }

    MainActivity activity;
    View view;

    @Before
    public void reset() {
        // Going through SlotStore.set also resets slotLengths to zero.
        for (int i = 0; i < 7; i++) SlotStore.set(i, new byte[0]);
        altIcon = false;
        memoryButtonRecall = false;
        hexMode = false;
        dataReady = false;
    }

    void start(boolean device) {
        // Screenshot.attachDevice runs before the activity is built, so its effect is in place
        // when onResume searches for a device.
        if (device) Screenshot.attachDevice();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The content view's only child is the MonitorView that onCreate set.
        view = ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    Frame frame() {
        Frame frame = new Frame();
        view.draw(frame);
        return frame;
    }

    void touch(int action, float x, float y, long downTime, long eventTime) {
        // The events go through dispatchTouchEvent, so they reach onTouchEvent the same way real
        // input does.
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, eventTime, action, x, y, 0));
    }

    void tap(float x, float y) {
        // One pixel in from the corner lands inside the button, whose bounds include the left and
        // top edges. The 10 ms between down and up is shorter than the long-press timeout, so a
        // tap on edit counts as a short tap.
        touch(MotionEvent.ACTION_DOWN, x + 1, y + 1, 0, 0);
        touch(MotionEvent.ACTION_UP, x + 1, y + 1, 0, 10);
    }

    // The stand-in device sends; the UI thread takes the bytes until the condition holds
    void deviceSends(String text, BooleanSupplier done) throws Exception {
        // ISO-8859-1 turns each char into one byte of the same value.
        shadowOf(activity.connection).writeIncomingData(text.getBytes("ISO-8859-1"));
        // The bytes reach receive through runOnUiThread, so the loop idles the main looper every
        // 10 ms, for up to 5 s, until the condition holds.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static String row(int row) {
        String out = "";
        // Reading stops at the first unfilled cell, which is where receive would put its next
        // byte.
        for (int col = 0; col < 32 && screenMarks[row][col]; col++) out += screenChars[row][col];
        return out;
    }

    @Test
    public void oneFrameDrawsEveryPart() throws Exception {
        start(true);
        // Waiting for cell [0][1] makes sure both bytes were stored.
        deviceSends("Hi", () -> screenMarks[0][1]);
        Frame frame = frame();
        assertTrue(frame.texts.containsAll(Arrays.asList("H", "i", "")));
        for (Bitmap b : new Bitmap[] {pad0Button, pad5Button, padFButton, m1Button, m6ButtonSelected,
                editButton, decrementButton, deleteAllButton}) {
            assertTrue(frame.bitmaps.containsKey(b));
        }
    }

    @Test
    public void receivedTextFillsRowsOf32() throws Exception {
        start(true);
        // Cell [2][7] holds the 40th 'a': 32 of them fill row 1 and 8 more reach row 2.
        deviceSends("Hello\n" + "a".repeat(40), () -> screenMarks[2][7]);
        assertEquals("Hello\n", row(0));
        assertEquals("a".repeat(32), row(1));
        assertEquals("a".repeat(8), row(2));
        assertEquals(2, cursorRow);
        assertFalse(screenHighlights[1][0]);
        assertTrue(frame().texts.contains("H"));
    }

    @Test
    public void receivedBytesFillHexRowsOf8() throws Exception {
        start(true);
        deviceSends("Hello\n" + "a".repeat(40), () -> screenMarks[2][7]);
        // Hex rows start at row 0, then at columns 0, 8, 16 and 24 of row 1, then at column 0 of
        // row 2, so the newest has index 5.
        assertEquals(5, rightListSize);
        assertArrayEquals(new int[] {0, 1, 1, 1, 1, 2}, Arrays.copyOf(leftOffsets, 6));
        assertArrayEquals(new int[] {0, 0, 8, 16, 24, 0}, Arrays.copyOf(tabStops, 6));
        hexMode = true;
        List<String> texts = frame().texts;
        assertTrue(texts.containsAll(Arrays.asList("48", "H", "0A", "61", "a")));
    }

    @Test
    public void fullMonitorWarnsAndDropsLaterBytes() throws Exception {
        start(true);
        // 1000 newlines give every row one '\n'. The X would need a row past the last, so it sets
        // monitorFull and is dropped.
        deviceSends("\n".repeat(screenChars.length) + "X", () -> monitorFull);
        assertEquals(screenChars.length - 1, cursorRow);
        assertEquals("\n", row(cursorRow));
        assertTrue(frame().texts.contains("<<< Monitor Full - Tap Clear to Continue >>>"));
    }

    @Test
    public void scrollFollowsTheNewestRow() throws Exception {
        start(true);
        assertEquals(0, scrollPosition, 0);
        // Each newline takes its own row, so 40 of them end at cursorRow 39 and the view follows
        // to 40 - visibleRows. In hex mode the 41st newline is hex row 40.
        deviceSends("\n".repeat(40), () -> cursorRow == 39);
        assertEquals(40 - visibleRows, scrollPosition, 0.001);
        hexMode = true;
        deviceSends("\n", () -> cursorRow == 40);
        assertEquals(41 - visibleRows, scrollPosition, 0.001);
    }

    @Test
    public void twoPadTapsTypeAByte() throws Exception {
        start(true);
        // The first digit only waits and is drawn as pending. The second makes 4 * 16 + 5 = 0x45,
        // which is drawn as 69.
        tap(pad4ButtonLeft, pad4ButtonTop);
        assertTrue(frame().texts.contains(" 4"));
        tap(pad5ButtonLeft, pad5ButtonTop);
        assertArrayEquals(new byte[] {0x45}, SlotStore.get(0));
        Frame frame = frame();
        assertTrue(frame.texts.contains("69"));
        assertFalse(frame.texts.contains(" 5"));
        assertSame(highlightPaint, frame.bitmaps.get(pad5Button));
        // lit for 300 ms from its own press
        assertSame(highlightPaint, frame().bitmaps.get(pad5Button));
        // The sleep passes the 300 ms lit time. The assertion checks the second frame drawn after
        // the sleep.
        Thread.sleep(310);
        frame();
        assertNull(frame().bitmaps.get(pad5Button));
    }

    @Test
    public void deleteOneAndDeleteAll() {
        start(true);
        SlotStore.set(0, new byte[] {1, 2});
        // Pad 3 leaves a pending digit, so the first Del drops it and the line keeps both bytes.
        // The second Del removes the last byte.
        tap(pad3ButtonLeft, pad3ButtonTop);
        tap(decrementButtonLeft, decrementButtonTop);
        assertFalse(dataReady);
        assertEquals(2, slotLengths[0]);
        tap(decrementButtonLeft, decrementButtonTop);
        assertArrayEquals(new byte[] {1}, SlotStore.get(0));
        assertTrue(decrementPressed);
        tap(deleteAllButtonLeft, deleteAllButtonTop);
        assertEquals(0, slotLengths[0]);
        assertTrue(deleteAllPressed);
        // Clear on a full monitor empties it too
        MainActivity.receive("\n".repeat(screenChars.length + 1).getBytes(), false);
        assertTrue(monitorFull);
        tap(deleteAllButtonLeft, deleteAllButtonTop);
        assertFalse(monitorFull);
        assertEquals(0, cursorRow);
        assertEquals(0, rightListSize);
        assertEquals(0, scrollPosition, 0);
        assertFalse(screenMarks[0][0]);
    }

    @Test
    public void memoriesStoreRecallAndSend() throws Exception {
        start(true);
        SlotStore.set(0, new byte[] {0x41, 0x0D});
        // A short tap on edit turns store mode on, and M6 then takes a copy of the entry line.
        tap(editButtonLeft, editButtonTop);
        assertTrue(altIcon);
        tap(m6ButtonLeft, m6ButtonTop);
        assertArrayEquals(new byte[] {0x41, 0x0D}, SlotStore.get(6));
        assertTrue(slot6SwapMode);
        assertFalse(altIcon);
        assertSame(fadePaint, frame().bitmaps.get(m6Button));
        // fading out from its own press
        assertTrue(fadePaint.getAlpha() > 128);

        SlotStore.set(0, new byte[0]);
        long timeout = ViewConfiguration.getLongPressTimeout();
        // The press is held on the looper for the long-press timeout, so editLongPress runs and
        // turns recall mode on. The release's event time equals the timeout, which is not shorter
        // than it, so store mode stays off.
        touch(MotionEvent.ACTION_DOWN, editButtonLeft + 1, editButtonTop + 1, 0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(timeout));
        touch(MotionEvent.ACTION_UP, editButtonLeft + 1, editButtonTop + 1, 0, timeout);
        assertTrue(memoryButtonRecall);
        assertTrue(longPress);
        assertFalse(altIcon);
        tap(m6ButtonLeft, m6ButtonTop);
        assertArrayEquals(new byte[] {0x41, 0x0D}, SlotStore.get(0));
        assertFalse(memoryButtonRecall);

        // With neither mode on, M6 sends its two bytes. They come out of the connection and are
        // echoed, highlighted, as row 0.
        tap(m6ButtonLeft, m6ButtonTop);
        assertFalse(slot6SwapMode);
        assertTrue(frame().bitmaps.containsKey(m6ButtonHighlight));
        InputStream sent = shadowOf(activity.connection).getOutgoingDataStream();
        byte[] bytes = new byte[2];
        assertEquals(2, sent.read(bytes));
        assertArrayEquals(new byte[] {0x41, 0x0D}, bytes);
        assertEquals("A\r", row(0));
        assertTrue(screenHighlights[0][0]);
    }

    @Test
    public void monitorTapSwitchesViews() {
        start(true);
        SlotStore.set(0, new byte[] {0x41});
        MainActivity.receive(new byte[20 * 32], false);
        tap(monitorLeft, monitorTop);
        assertTrue(hexMode);
        assertEquals(80 - visibleRows, scrollPosition, 0.001);
        assertTrue(frame().texts.contains("41"));
        tap(monitorLeft, monitorTop);
        assertFalse(hexMode);
        assertEquals(20 - visibleRows, scrollPosition, 0.001);
        assertTrue(frame().texts.contains("65"));
    }

    @Test
    public void scrollbarDragScrollsAndStopsFollowing() {
        start(false);
        // 3200 bytes fill rows 0 to 99. Pressing the top of the scrollbar sets the position to 0,
        // which is below the last page, so receive stops following.
        MainActivity.receive(new byte[100 * 32], false);
        touch(MotionEvent.ACTION_DOWN, scrollbarLeft + 1, monitorTop, 0, 0);
        assertTrue(scrollbarTouched);
        assertEquals(0, scrollPosition, 0);
        MainActivity.receive(new byte[32], false);
        assertEquals(0, scrollPosition, 0);
        touch(MotionEvent.ACTION_MOVE, scrollbarLeft + 1, monitorTop + monitorHeight / 2, 0, 10);
        // After 32 more bytes cursorRow is 100, so dragging to half the height gives 50.
        assertEquals(cursorRow / 2f, scrollPosition, 0.001);
        touch(MotionEvent.ACTION_MOVE, scrollbarLeft + 1, monitorBottom, 0, 20);
        assertEquals(lastPage(), scrollPosition, 0);
        touch(MotionEvent.ACTION_UP, scrollbarLeft + 1, monitorBottom, 0, 30);
        assertFalse(scrollbarTouched);
        // Dragged to the bottom, the position equals lastPage, so the next bytes are followed
        // again.
        MainActivity.receive(new byte[32], false);
        assertEquals(cursorRow + 1 - visibleRows, scrollPosition, 0.001);
    }

    @Test
    public void padsAreDimmedWithoutDeviceAndInStoreMode() {
        start(false);
        // Without a device the pads are drawn dimmed and a tap types nothing. With a device they
        // are drawn with no paint, and store mode dims them again.
        assertSame(idlePaint, frame().bitmaps.get(pad0Button));
        tap(pad0ButtonLeft, pad0ButtonTop);
        assertFalse(dataReady);
        start(true);
        assertNull(frame().bitmaps.get(pad7Button));
        altIcon = true;
        assertSame(idlePaint, frame().bitmaps.get(pad7Button));
        tap(pad7ButtonLeft, pad7ButtonTop);
        assertFalse(dataReady);
    }

    @Test
    public void memoryIsLitWithContentAndDeviceOrInRecallMode() {
        // A memory is dimmed unless it holds bytes and a device is open, or recall mode is on.
        start(false);
        SlotStore.set(3, new byte[] {1});
        assertSame(dimPaint, frame().bitmaps.get(m3Button));
        start(true);
        assertNull(frame().bitmaps.get(m3Button));
        assertSame(dimPaint, frame().bitmaps.get(m4Button));
        memoryButtonRecall = true;
        assertNull(frame().bitmaps.get(m4Button));
    }
}
