/*
 * Shows the bytes exchanged with a USB serial device on one full-screen custom view, and lets the
 * user type bytes on sixteen hex pads and keep them in six memories. onResume opens the device and
 * starts a reader thread that hands each received chunk to receive on the UI thread. send writes
 * bytes out and echoes them through the same receive. All screen, layout and input state lives in
 * static fields shared with SlotStore and MonitorRenderer: onSizeChanged computes the layout,
 * onTouchEvent changes the state, and onDraw hands every frame to MonitorRenderer and asks for the
 * next one.
 */
package com.ralvalor.usbserialmonitor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class MainActivity extends Activity {

    // The canvas of the frame being drawn
    static Canvas frameCanvas;

    /**
     * Every paint comes from paint(), so each is anti-aliased and monospace. The bitmap paints
     * differ only in alpha: 0x80 is about half opacity and 0x40 about a quarter.
     */
    static Paint pressedPaint, highlightPaint, idlePaint, dimPaint, disabledPaint, altPaint, fadePaint;
    /**
     * The text paints get their sizes in onSizeChanged, not here, because the sizes depend on the
     * view's width.
     */
    static Paint normalTextPaint, highlightTextPaint, warningPaint, textPaint, clippedTextPaint, counterPaint;
    static Paint rowPaint, altColumnPaint, asciiAreaPaint, rowBgPaint, lowerRowPaint, highlightRowPaint, linePaint;
    static Paint topPaint, scanPaint;

    // Hex pads 0-F
    static Bitmap pad0Button, pad1Button, pad2Button, pad3Button, pad4Button, pad5Button, pad6Button, pad7Button;
    static Bitmap pad8Button, pad9Button, padAButton, padBButton, padCButton, padDButton, padEButton, padFButton;
    static float pad0ButtonLeft, pad0ButtonTop, pad1ButtonLeft, pad1ButtonTop, pad2ButtonLeft, pad2ButtonTop;
    static float pad3ButtonLeft, pad3ButtonTop, pad4ButtonLeft, pad4ButtonTop, pad5ButtonLeft, pad5ButtonTop;
    static float pad6ButtonLeft, pad6ButtonTop, pad7ButtonLeft, pad7ButtonTop, pad8ButtonLeft, pad8ButtonTop;
    static float pad9ButtonLeft, pad9ButtonTop, padAButtonLeft, padAButtonTop, padBButtonLeft, padBButtonTop;
    static float padCButtonLeft, padCButtonTop, padDButtonLeft, padDButtonTop, padEButtonLeft, padEButtonTop;
    static float padFButtonLeft, padFButtonTop;
    /**
     * Each pad has a pressed flag and a press time, set together on its ACTION_DOWN. The number
     * follows the digit, so select10 belongs to pad A and select15 to pad F.
     */
    static boolean select0Pressed, select1Pressed, select2Pressed, select3Pressed, select4Pressed, select5Pressed;
    static boolean select6Pressed, select7Pressed, select8Pressed, select9Pressed, select10Pressed, select11Pressed;
    static boolean select12Pressed, select13Pressed, select14Pressed, select15Pressed;
    static long select0PressedAt, select1PressedAt, select2PressedAt, select3PressedAt, select4PressedAt;
    static long select5PressedAt, select6PressedAt, select7PressedAt, select8PressedAt, select9PressedAt;
    static long select10PressedAt, select11PressedAt, select12PressedAt, select13PressedAt, select14PressedAt;
    static long select15PressedAt;
    // The pads type digits (device open) and are not in store mode (altIcon)
    static boolean selectEnabled, altIcon;

    // Memories M1-M6
    static Bitmap m1Button, m2Button, m3Button, m4Button, m5Button, m6Button;
    static Bitmap m1ButtonSelected, m2ButtonSelected, m3ButtonSelected, m4ButtonSelected, m5ButtonSelected;
    static Bitmap m6ButtonSelected;
    static Bitmap m1ButtonHighlight, m2ButtonHighlight, m3ButtonHighlight, m4ButtonHighlight, m5ButtonHighlight;
    static Bitmap m6ButtonHighlight;
    static float m1ButtonLeft, m1ButtonTop, m2ButtonLeft, m2ButtonTop, m3ButtonLeft, m3ButtonTop;
    static float m4ButtonLeft, m4ButtonTop, m5ButtonLeft, m5ButtonTop, m6ButtonLeft, m6ButtonTop;
    static boolean slot1Pressed, slot2Pressed, slot3Pressed, slot4Pressed, slot5Pressed, slot6Pressed;
    static long slot1PressedAt, slot2PressedAt, slot3PressedAt, slot4PressedAt, slot5PressedAt, slot6PressedAt;
    /**
     * slotNSwapMode keeps memory()'s result for the latest press of that M button. It is true
     * after a store or a recall, and false after a send or a press that did nothing.
     */
    static boolean slot1SwapMode, slot2SwapMode, slot3SwapMode, slot4SwapMode, slot5SwapMode, slot6SwapMode;
    // padActive: a device is open; memoryButtonRecall: recall mode
    static boolean padActive, memoryButtonRecall;
    // The byte count of slot i (0: the entry line, 1-6: M1-M6), kept by SlotStore
    static int[] slotLengths = new int[7];

    // Entry line: the label, its pending digit and the edit, delete-one and delete-all buttons
    static Bitmap editButton, decrementButton, deleteAllButton;
    static float editButtonLeft, editButtonTop, decrementButtonLeft, decrementButtonTop;
    static float deleteAllButtonLeft, deleteAllButtonTop;
    static boolean longPress, decrementPressed, deleteAllPressed, dataReady;
    static long longPressAt, decrementPressedAt, deleteAllPressedAt;
    static int pendingCount;
    static float labelLeft, labelBaseline, counterBaseline, maxLabelWidth, clippedLabelLeft;
    static float labelFadeTop, labelFadeBottom;

    // Monitor: rows of 32 cells, and the hex/ASCII view of 8 cells a row
    static char[][] screenChars;
    /**
     * screenMarks is needed because a received zero byte leaves a char of 0, just as an empty cell
     * does, so only the mark tells a filled cell apart. screenHighlights marks the bytes that were
     * sent rather than received.
     */
    static boolean[][] screenMarks, screenHighlights;
    /**
     * cursorRow is the index of the row being filled, not a count. rightListSize is the index of
     * the newest hex row, so the hex view holds rightListSize + 1 rows. leftOffsets[i] and
     * tabStops[i] give the text row and the start column of hex row i.
     */
    static int cursorRow, rightListSize;
    static int[] leftOffsets, tabStops;
    /**
     * monitorFull stops receive from storing anything until clearMonitor runs. scrollbarTouched
     * stays set while a drag that began on the scrollbar lasts.
     */
    static boolean hexMode, monitorFull, scrollbarTouched;
    /**
     * scrollPosition is the first visible row of whichever view hexMode selects, and it may be
     * fractional. receive keeps it at lastPage() only when it was already there.
     */
    static float scrollPosition;
    static float monitorLeft, monitorTop, monitorRight, monitorBottom, monitorHeight, rowAreaBottom;
    /**
     * visibleRows is fractional: the monitor height divided by the row height.
     */
    static float charWidth, rowHeight, rowBaselineOffset, visibleRows, textLeftMargin, hexLeftMargin;
    static float scrollbarLeft, scrollbarRight;

    // The open USB serial device
    UsbDeviceConnection connection;
    /**
     * connection and outEndpoint are set together in onResume and stay null when no device opens.
     * memory checks connection before it calls send, which uses both.
     */
    UsbEndpoint outEndpoint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bitmap paints: pressed, dimmed and alternate looks
        pressedPaint = paint(0x80FFFFFF);
        highlightPaint = paint(0x80FFFFFF);
        idlePaint = paint(0x40FFFFFF);
        dimPaint = paint(0x40FFFFFF);
        disabledPaint = paint(0x40FFFFFF);
        altPaint = paint(0x80FFFFFF);
        fadePaint = paint(Color.WHITE);
        // Text paints, monospace, sized with the layout
        normalTextPaint = paint(0xFF80FF80);
        highlightTextPaint = paint(0xFFFFD040);
        warningPaint = paint(0xFFFF5050);
        textPaint = paint(Color.WHITE);
        clippedTextPaint = paint(Color.WHITE);
        clippedTextPaint.setTextAlign(Paint.Align.RIGHT);
        counterPaint = paint(0xFF40C0FF);
        // Monitor backgrounds and the scrollbar
        rowPaint = paint(0xFF202020);
        altColumnPaint = paint(0xFF303030);
        asciiAreaPaint = paint(0xFF182838);
        rowBgPaint = paint(0xFF303030);
        lowerRowPaint = paint(0xFF808080);
        highlightRowPaint = paint(0xFF404060);
        linePaint = paint(0xFFC0C0FF);
        // The entry line's background, which covers and fades the start of a long label
        topPaint = paint(Color.BLACK);
        scanPaint = paint(Color.BLACK);

        // Eight pads fill the width in one row, and six memory buttons fill it in another. At a
        // width of 1080 pixels the pads are 135 pixels square and the memory buttons are 180 by
        // 135.
        int size = getResources().getDisplayMetrics().widthPixels / 8;
        int wide = getResources().getDisplayMetrics().widthPixels / 6;
        // Each label is drawn into its bitmap once, here, and onDraw only draws these bitmaps. The
        // pressed, dimmed and lit looks come from the paints above or from the Selected and
        // Highlight copies.
        pad0Button = button("0", size, size, 0xFF3050A0);
        pad1Button = button("1", size, size, 0xFF3050A0);
        pad2Button = button("2", size, size, 0xFF3050A0);
        pad3Button = button("3", size, size, 0xFF3050A0);
        pad4Button = button("4", size, size, 0xFF3050A0);
        pad5Button = button("5", size, size, 0xFF3050A0);
        pad6Button = button("6", size, size, 0xFF3050A0);
        pad7Button = button("7", size, size, 0xFF3050A0);
        pad8Button = button("8", size, size, 0xFF3050A0);
        pad9Button = button("9", size, size, 0xFF3050A0);
        padAButton = button("A", size, size, 0xFF3050A0);
        padBButton = button("B", size, size, 0xFF3050A0);
        padCButton = button("C", size, size, 0xFF3050A0);
        padDButton = button("D", size, size, 0xFF3050A0);
        padEButton = button("E", size, size, 0xFF3050A0);
        padFButton = button("F", size, size, 0xFF3050A0);
        m1Button = button("M1", wide, size, 0xFF505050);
        m2Button = button("M2", wide, size, 0xFF505050);
        m3Button = button("M3", wide, size, 0xFF505050);
        m4Button = button("M4", wide, size, 0xFF505050);
        m5Button = button("M5", wide, size, 0xFF505050);
        m6Button = button("M6", wide, size, 0xFF505050);
        m1ButtonSelected = button("M1", wide, size, 0xFF2E7D32);
        m2ButtonSelected = button("M2", wide, size, 0xFF2E7D32);
        m3ButtonSelected = button("M3", wide, size, 0xFF2E7D32);
        m4ButtonSelected = button("M4", wide, size, 0xFF2E7D32);
        m5ButtonSelected = button("M5", wide, size, 0xFF2E7D32);
        m6ButtonSelected = button("M6", wide, size, 0xFF2E7D32);
        m1ButtonHighlight = button("M1", wide, size, 0xFFE0A020);
        m2ButtonHighlight = button("M2", wide, size, 0xFFE0A020);
        m3ButtonHighlight = button("M3", wide, size, 0xFFE0A020);
        m4ButtonHighlight = button("M4", wide, size, 0xFFE0A020);
        m5ButtonHighlight = button("M5", wide, size, 0xFFE0A020);
        m6ButtonHighlight = button("M6", wide, size, 0xFFE0A020);
        editButton = button("Edit", size, size, 0xFF606060);
        decrementButton = button("Del", size, size, 0xFF606060);
        deleteAllButton = button("Clear", size, size, 0xFFA03030);
        // The monitor arrays must exist before the view is shown, because the first draw and any
        // received bytes index into them.
        clearMonitor();
        setContentView(new MonitorView());
    }

    // An empty monitor: 1000 rows of 32 cells, up to four hex rows each
    static void clearMonitor() {
        // Every call allocates new arrays, so all cells become unfilled and unhighlighted.
        // leftOffsets and tabStops get four entries per row, because a row of 32 cells holds four
        // hex rows of 8.
        screenChars = new char[1000][32];
        screenMarks = new boolean[1000][32];
        screenHighlights = new boolean[1000][32];
        leftOffsets = new int[4000];
        tabStops = new int[4000];
        // Resetting these fields lets receive start storing again from row 0, cell 0, with the
        // view at the top.
        cursorRow = 0;
        rightListSize = 0;
        scrollPosition = 0;
        monitorFull = false;
    }

    // Opens the first permitted device's first interface with a bulk IN and a bulk OUT endpoint
    @Override
    protected void onResume() {
        super.onResume();
        // The early return keeps a second resume from opening the device again and starting a
        // second reader thread.
        if (connection != null) return;
        UsbManager manager = (UsbManager) getSystemService(USB_SERVICE);
        for (UsbDevice device : manager.getDeviceList().values()) {
            // Devices without permission are skipped. The break below ends the search after the
            // first device that has permission, whether or not one of its interfaces matched.
            if (!manager.hasPermission(device)) continue;
            // The connection == null test stops the search at the first interface that yields both
            // endpoints.
            for (int i = 0; i < device.getInterfaceCount() && connection == null; i++) {
                UsbInterface face = device.getInterface(i);
                UsbEndpoint in = null;
                UsbEndpoint out = null;
                for (int e = 0; e < face.getEndpointCount(); e++) {
                    UsbEndpoint endpoint = face.getEndpoint(e);
                    // Only bulk endpoints count. When an interface has several endpoints in one
                    // direction, the last one found is kept.
                    if (endpoint.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) continue;
                    if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                        in = endpoint;
                    } else {
                        out = endpoint;
                    }
                }
                if (in == null || out == null) continue;
                // The device is opened and the interface claimed only once an interface has both
                // endpoints. Passing true to claimInterface lets Android detach a kernel driver
                // that is bound to the interface.
                connection = manager.openDevice(device);
                connection.claimInterface(face, true);
                outEndpoint = out;
                // A single UsbRequest is reused for every read, so requestWait can only return
                // this request.
                UsbRequest request = new UsbRequest();
                request.initialize(connection, in);
                // The buffer holds one packet. After each completed read, its position is the
                // number of bytes that arrived.
                ByteBuffer buffer = ByteBuffer.allocate(in.getMaxPacketSize());
                Thread reader = new Thread(() -> {
                    // The loop, and so the thread, ends when queue fails or requestWait returns
                    // null.
                    while (request.queue(buffer) && connection.requestWait() != null) {
                        // The bytes are copied before clear, so the buffer can be queued again
                        // while the UI thread still holds the chunk.
                        byte[] chunk = Arrays.copyOf(buffer.array(), buffer.position());
                        buffer.clear();
                        // receive runs on the UI thread, so it never runs alongside onTouchEvent
                        // or onDraw, which use the same static state.
                        runOnUiThread(() -> receive(chunk, false));
                    }
                });
                // As a daemon, the reader does not keep the process alive once the other threads
                // end.
                reader.setDaemon(true);
                reader.start();
            }
            break;
        }
        // Both flags follow whether a device is open, so without a device typeDigit ignores every
        // pad.
        selectEnabled = connection != null;
        padActive = connection != null;
    }

    // Sends bytes to the device and echoes them, highlighted, in the monitor
    void send(byte[] data) {
        // The transfer waits at most 1000 ms. The echo passes sent as true, which marks the echoed
        // cells in screenHighlights.
        connection.bulkTransfer(outEndpoint, data, data.length, 1000);
        receive(data, true);
    }

    // Each byte is one cell; a row takes 32 and the byte after a '\n' or a full row starts the next
    static void receive(byte[] data, boolean sent) {
        // follow is decided once, before any byte lands. A view that already shows the newest row
        // moves with new data, while a view scrolled back stays where it is.
        boolean follow = scrollPosition >= lastPage();
        for (byte b : data) {
            // Once the monitor is full, every later byte, in this call and in later calls, is
            // dropped until clearMonitor runs.
            if (monitorFull) break;
            // The write column is found again for each byte by scanning for the first unfilled
            // cell, so no column is kept between calls.
            int col = 0;
            while (col < 32 && screenMarks[cursorRow][col]) col++;
            // A new row starts when the current row is full or its last byte is '\n'. For example,
            // after "Hello\n" the next byte finds col 6 with a '\n' before it, so it goes to row
            // 1, col 0. The '\n' itself keeps the cell it filled.
            if (col == 32 || col > 0 && screenChars[cursorRow][col - 1] == '\n') {
                // At the last row no new row is possible, so the byte that needed one is dropped
                // and the monitor is marked full.
                if (cursorRow == screenChars.length - 1) {
                    monitorFull = true;
                    break;
                }
                cursorRow++;
                col = 0;
            }
            // the hex/ASCII view begins a row at columns 0, 8, 16 and 24
            if (col % 8 == 0) {
                // The very first byte uses hex row 0 without advancing the count; every later
                // start of an 8-cell group advances it. For example, "Hello\n" followed by 40 'a'
                // starts hex rows at (0,0), (1,0), (1,8), (1,16), (1,24) and (2,0), so
                // rightListSize ends at 5.
                if (cursorRow > 0 || col > 0) rightListSize++;
                leftOffsets[rightListSize] = cursorRow;
                tabStops[rightListSize] = col;
            }
            // b & 0xff keeps bytes 0x80 to 0xFF as chars 128 to 255 instead of turning them into
            // negative values.
            screenChars[cursorRow][col] = (char) (b & 0xff);
            screenMarks[cursorRow][col] = true;
            screenHighlights[cursorRow][col] = sent;
        }
        if (follow) scrollPosition = lastPage();
    }

    // The scroll position that shows the newest row of the view at the bottom
    static float lastPage() {
        // For example, with cursorRow 39 and visibleRows 22.5 the last page starts at 39 + 1 -
        // 22.5 = 17.5. When every row fits on screen, the result is clamped to 0.
        float last = (hexMode ? rightListSize : cursorRow) + 1 - visibleRows;
        return last < 0 ? 0 : last;
    }

    // A hex pad: the first digit waits, the second makes a byte of the entry line
    static void typeDigit(int digit) {
        // Digits are ignored when no device is open or store mode is on.
        if (!selectEnabled || altIcon) return;
        if (!dataReady) {
            // pendingCount holds the high digit, not a count, until the second digit arrives.
            pendingCount = digit;
            dataReady = true;
        } else {
            // The entry line is rebuilt one byte longer and set again through SlotStore, so
            // slotLengths[0] stays in step. For example, pads 4 then 5 give 4 * 16 + 5 = 0x45.
            byte[] bytes = Arrays.copyOf(SlotStore.get(0), slotLengths[0] + 1);
            bytes[slotLengths[0]] = (byte) (pendingCount * 16 + digit);
            SlotStore.set(0, bytes);
            dataReady = false;
        }
    }

    // M1-M6: store the entry line (store mode), recall into it (recall mode), or send the memory.
    // Returns the swap look.
    boolean memory(int slot) {
        // Store mode is checked before recall mode, and each mode turns itself off after one use.
        if (altIcon) {
            // SlotStore.set puts the same array in both slots. The shown edits of slot 0 always
            // replace its array rather than writing into it.
            SlotStore.set(slot, SlotStore.get(0));
            altIcon = false;
            return true;
        }
        if (memoryButtonRecall) {
            SlotStore.set(0, SlotStore.get(slot));
            memoryButtonRecall = false;
            return true;
        }
        // With neither mode on, the memory is sent only when a device is open and the memory holds
        // at least one byte. Otherwise the press does nothing and still returns false.
        if (connection != null && slotLengths[slot] > 0) send(SlotStore.get(slot));
        return false;
    }

    /**
     * The right and bottom edges are excluded, so buttons laid edge to edge never both take the
     * same touch.
     */
    static boolean hit(float x, float y, Bitmap button, float left, float top) {
        return x >= left && x < left + button.getWidth() && y >= top && y < top + button.getHeight();
    }

    static Paint paint(int color) {
        // Every paint uses the monospace typeface, and the cell width set in onSizeChanged relies
        // on that.
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(color);
        p.setTypeface(Typeface.MONOSPACE);
        return p;
    }

    // A filled rounded shape with its label
    static Bitmap button(String label, int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint p = paint(color);
        // The 2 pixel inset leaves a gap between neighbouring buttons. The corner radius is a
        // sixth of the height.
        canvas.drawRoundRect(2, 2, width - 2, height - 2, height / 6f, height / 6f, p);
        p.setColor(Color.WHITE);
        p.setTextAlign(Paint.Align.CENTER);
        // The text size is capped both by the height and by the label's length. For example,
        // "Clear" on a 135 pixel square gets min(54, 135 * 1.2 / 5 = 32.4) = 32.4.
        p.setTextSize(Math.min(height * 0.4f, width * 1.2f / label.length()));
        // The baseline sits at 0.62 of the height, a little below the middle, which lowers the
        // text below the centre line.
        canvas.drawText(label, width / 2f, height * 0.62f, p);
        return bitmap;
    }

    /**
     * MonitorView is an inner class, so it reads connection and calls memory on its own activity.
     * All its other state is in the activity's static fields.
     */
    class MonitorView extends View {

        MonitorView() {
            super(MainActivity.this);
            setBackgroundColor(Color.BLACK);
        }

        // From the bottom: pads 8-F, pads 0-7, M1-M6, the entry line; the monitor above them
        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // The layout reads its sizes from the bitmaps made in onCreate. For example, with w
            // 1080, h 2000 and size 135, the pad rows start at 1730 and 1865, the memory row at
            // 1595, and monitorBottom is 1460.
            float size = pad0Button.getHeight();
            float wide = m1Button.getWidth();
            pad0ButtonLeft = 0;
            pad0ButtonTop = h - size * 2;
            pad1ButtonLeft = size;
            pad1ButtonTop = h - size * 2;
            pad2ButtonLeft = size * 2;
            pad2ButtonTop = h - size * 2;
            pad3ButtonLeft = size * 3;
            pad3ButtonTop = h - size * 2;
            pad4ButtonLeft = size * 4;
            pad4ButtonTop = h - size * 2;
            pad5ButtonLeft = size * 5;
            pad5ButtonTop = h - size * 2;
            pad6ButtonLeft = size * 6;
            pad6ButtonTop = h - size * 2;
            pad7ButtonLeft = size * 7;
            pad7ButtonTop = h - size * 2;
            pad8ButtonLeft = 0;
            pad8ButtonTop = h - size;
            pad9ButtonLeft = size;
            pad9ButtonTop = h - size;
            padAButtonLeft = size * 2;
            padAButtonTop = h - size;
            padBButtonLeft = size * 3;
            padBButtonTop = h - size;
            padCButtonLeft = size * 4;
            padCButtonTop = h - size;
            padDButtonLeft = size * 5;
            padDButtonTop = h - size;
            padEButtonLeft = size * 6;
            padEButtonTop = h - size;
            padFButtonLeft = size * 7;
            padFButtonTop = h - size;
            m1ButtonLeft = 0;
            m1ButtonTop = h - size * 3;
            m2ButtonLeft = wide;
            m2ButtonTop = h - size * 3;
            m3ButtonLeft = wide * 2;
            m3ButtonTop = h - size * 3;
            m4ButtonLeft = wide * 3;
            m4ButtonTop = h - size * 3;
            m5ButtonLeft = wide * 4;
            m5ButtonTop = h - size * 3;
            m6ButtonLeft = wide * 5;
            m6ButtonTop = h - size * 3;

            // 32 monospace cells, a half cell margin and a scrollbar of one and a half cells
            charWidth = w / 34f;
            textLeftMargin = charWidth / 2;
            monitorLeft = 0;
            monitorTop = 0;
            // With w 1080, charWidth is about 31.76. The cells run from half a cell to 32.5 cells,
            // and the scrollbar takes the last 1.5 of the 34.
            monitorRight = w - charWidth * 1.5f;
            monitorBottom = h - size * 4;
            monitorHeight = monitorBottom - monitorTop;
            rowAreaBottom = monitorBottom;
            scrollbarLeft = monitorRight;
            scrollbarRight = w;
            // a monospace character is 0.6 of the text size wide
            normalTextPaint.setTextSize(charWidth / 0.6f);
            highlightTextPaint.setTextSize(charWidth / 0.6f);
            // The factor 32 / 44 makes a 44-character line span the width that 32 cells take.
            warningPaint.setTextSize(charWidth / 0.6f * 32 / 44);
            // A row is 1.25 times the text size high, with its baseline at 80% of the row. At
            // charWidth 31.76 the text size is about 52.9 and a row about 66.2 pixels, so a 1460
            // pixel monitor shows about 22 rows.
            rowHeight = charWidth / 0.6f * 1.25f;
            rowBaselineOffset = rowHeight * 0.8f;
            visibleRows = monitorHeight / rowHeight;

            // The edit, Del and Clear buttons sit at the right end of the entry line, in the band
            // between the monitor and the memory row.
            editButtonLeft = w - size * 3;
            editButtonTop = monitorBottom;
            decrementButtonLeft = w - size * 2;
            decrementButtonTop = monitorBottom;
            deleteAllButtonLeft = w - size;
            deleteAllButtonTop = monitorBottom;
            textPaint.setTextSize(size * 0.45f);
            clippedTextPaint.setTextSize(size * 0.45f);
            counterPaint.setTextSize(size * 0.45f);
            labelLeft = charWidth;
            labelFadeTop = monitorBottom;
            labelFadeBottom = monitorBottom + size;
            labelBaseline = monitorBottom + size * 0.65f;
            counterBaseline = labelBaseline;
            // room for the pending digit before the edit button
            maxLabelWidth = editButtonLeft - labelLeft - size;
            // clippedTextPaint is right aligned, so text drawn at this x ends at the edge of the
            // label's room.
            clippedLabelLeft = labelLeft + maxLabelWidth;
            // A resize jumps to the newest row, because visibleRows has changed.
            scrollPosition = lastPage();
        }

        // Held for the long-press timeout, the edit button toggles recall mode
        Runnable editLongPress = () -> {
            // The runnable runs only after the timeout, so the ACTION_UP that ends the same press
            // fails the short-tap test and does not also toggle store mode.
            longPress = true;
            longPressAt = System.currentTimeMillis();
            memoryButtonRecall = !memoryButtonRecall;
        };

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            long now = System.currentTimeMillis();
            int action = event.getActionMasked();
            // Only a press that begins inside the scrollbar strip starts a drag. Later events keep
            // the drag wherever the finger goes.
            if (action == MotionEvent.ACTION_DOWN && x >= scrollbarLeft && y >= monitorTop && y < monitorBottom) {
                scrollbarTouched = true;
            }
            // the finger's height is the thumb's top, up to the page that ends with the newest row
            if (scrollbarTouched) {
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    scrollbarTouched = false;
                } else {
                    // The finger's fraction of the height is scaled by the row count. For example,
                    // 100 rows with the finger halfway gives 50, which is then clamped between 0
                    // and lastPage. A position below lastPage makes receive stop following.
                    scrollPosition = (y - monitorTop) / monitorHeight * (hexMode ? rightListSize : cursorRow);
                    if (scrollPosition > lastPage()) scrollPosition = lastPage();
                    if (scrollPosition < 0) scrollPosition = 0;
                }
                // Scrollbar gestures end here, so they never reach the buttons below.
                return true;
            }
            // Every ACTION_UP cancels a pending long press. Releasing on the edit button before
            // the long-press timeout toggles store mode, and both times come from the event
            // itself.
            if (action == MotionEvent.ACTION_UP) {
                removeCallbacks(editLongPress);
                if (hit(x, y, editButton, editButtonLeft, editButtonTop)
                        && event.getEventTime() - event.getDownTime() < ViewConfiguration.getLongPressTimeout()) {
                    altIcon = !altIcon;
                }
            }
            // Everything below acts on the press alone, so moves and releases never trigger a
            // button a second time.
            if (action != MotionEvent.ACTION_DOWN) return true;
            // A tap on the monitor switches between the text and hex views and jumps to the new
            // view's last page, because the two views have different row counts.
            if (x < monitorRight && y >= monitorTop && y < monitorBottom) {
                hexMode = !hexMode;
                scrollPosition = lastPage();
            }
            if (hit(x, y, editButton, editButtonLeft, editButtonTop)) {
                postDelayed(editLongPress, ViewConfiguration.getLongPressTimeout());
            }
            // Del first drops a pending digit. Only when there is none does it shorten the entry
            // line, and on an empty line it only marks the press.
            if (hit(x, y, decrementButton, decrementButtonLeft, decrementButtonTop)) {
                decrementPressed = true;
                decrementPressedAt = now;
                if (dataReady) {
                    dataReady = false;
                } else if (slotLengths[0] > 0) {
                    SlotStore.set(0, Arrays.copyOf(SlotStore.get(0), slotLengths[0] - 1));
                }
            }
            if (hit(x, y, deleteAllButton, deleteAllButtonLeft, deleteAllButtonTop)) {
                deleteAllPressed = true;
                deleteAllPressedAt = now;
                // Clear empties the entry line and also drops a pending digit.
                SlotStore.set(0, new byte[0]);
                dataReady = false;
                // a full monitor: "Tap Clear to Continue"
                if (monitorFull) clearMonitor();
            }
            // Each pad has its own hit test with no early return. Because the pads sit edge to
            // edge with half-open bounds, one press hits one pad.
            if (hit(x, y, pad0Button, pad0ButtonLeft, pad0ButtonTop)) {
                select0Pressed = true;
                select0PressedAt = now;
                typeDigit(0);
            }
            if (hit(x, y, pad1Button, pad1ButtonLeft, pad1ButtonTop)) {
                select1Pressed = true;
                select1PressedAt = now;
                typeDigit(1);
            }
            if (hit(x, y, pad2Button, pad2ButtonLeft, pad2ButtonTop)) {
                select2Pressed = true;
                select2PressedAt = now;
                typeDigit(2);
            }
            if (hit(x, y, pad3Button, pad3ButtonLeft, pad3ButtonTop)) {
                select3Pressed = true;
                select3PressedAt = now;
                typeDigit(3);
            }
            if (hit(x, y, pad4Button, pad4ButtonLeft, pad4ButtonTop)) {
                select4Pressed = true;
                select4PressedAt = now;
                typeDigit(4);
            }
            if (hit(x, y, pad5Button, pad5ButtonLeft, pad5ButtonTop)) {
                select5Pressed = true;
                select5PressedAt = now;
                typeDigit(5);
            }
            if (hit(x, y, pad6Button, pad6ButtonLeft, pad6ButtonTop)) {
                select6Pressed = true;
                select6PressedAt = now;
                typeDigit(6);
            }
            if (hit(x, y, pad7Button, pad7ButtonLeft, pad7ButtonTop)) {
                select7Pressed = true;
                select7PressedAt = now;
                typeDigit(7);
            }
            if (hit(x, y, pad8Button, pad8ButtonLeft, pad8ButtonTop)) {
                select8Pressed = true;
                select8PressedAt = now;
                typeDigit(8);
            }
            if (hit(x, y, pad9Button, pad9ButtonLeft, pad9ButtonTop)) {
                select9Pressed = true;
                select9PressedAt = now;
                typeDigit(9);
            }
            // Pads A to F type 10 to 15 and use the select10 to select15 flags.
            if (hit(x, y, padAButton, padAButtonLeft, padAButtonTop)) {
                select10Pressed = true;
                select10PressedAt = now;
                typeDigit(10);
            }
            if (hit(x, y, padBButton, padBButtonLeft, padBButtonTop)) {
                select11Pressed = true;
                select11PressedAt = now;
                typeDigit(11);
            }
            if (hit(x, y, padCButton, padCButtonLeft, padCButtonTop)) {
                select12Pressed = true;
                select12PressedAt = now;
                typeDigit(12);
            }
            if (hit(x, y, padDButton, padDButtonLeft, padDButtonTop)) {
                select13Pressed = true;
                select13PressedAt = now;
                typeDigit(13);
            }
            if (hit(x, y, padEButton, padEButtonLeft, padEButtonTop)) {
                select14Pressed = true;
                select14PressedAt = now;
                typeDigit(14);
            }
            if (hit(x, y, padFButton, padFButtonLeft, padFButtonTop)) {
                select15Pressed = true;
                select15PressedAt = now;
                typeDigit(15);
            }
            // The button keeps memory's result as its swap look: true after a store or a recall,
            // false after a send or a press that did nothing.
            if (hit(x, y, m1Button, m1ButtonLeft, m1ButtonTop)) {
                slot1Pressed = true;
                slot1PressedAt = now;
                slot1SwapMode = memory(1);
            }
            if (hit(x, y, m2Button, m2ButtonLeft, m2ButtonTop)) {
                slot2Pressed = true;
                slot2PressedAt = now;
                slot2SwapMode = memory(2);
            }
            if (hit(x, y, m3Button, m3ButtonLeft, m3ButtonTop)) {
                slot3Pressed = true;
                slot3PressedAt = now;
                slot3SwapMode = memory(3);
            }
            if (hit(x, y, m4Button, m4ButtonLeft, m4ButtonTop)) {
                slot4Pressed = true;
                slot4PressedAt = now;
                slot4SwapMode = memory(4);
            }
            if (hit(x, y, m5Button, m5ButtonLeft, m5ButtonTop)) {
                slot5Pressed = true;
                slot5PressedAt = now;
                slot5SwapMode = memory(5);
            }
            if (hit(x, y, m6Button, m6ButtonLeft, m6ButtonTop)) {
                slot6Pressed = true;
                slot6PressedAt = now;
                slot6SwapMode = memory(6);
            }
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // frameCanvas is set first, because the renderer methods below are called without a
            // canvas argument.
            frameCanvas = canvas;
            canvas.save();
            // The clip keeps the monitor rows out of the scrollbar and the entry line. restore
            // removes the clip before the other parts are drawn.
            canvas.clipRect(monitorLeft, monitorTop, monitorRight, monitorBottom);
            if (hexMode) {
                MonitorRenderer.drawHexAsciiRows();
            } else {
                MonitorRenderer.drawMonitorRows();
            }
            canvas.restore();
            MonitorRenderer.drawScrollbar();
            MonitorRenderer.drawCounterLine();
            MonitorRenderer.drawHexPads();
            MonitorRenderer.drawMemoryButtons();
            // the renderer times its highlights frame by frame
            invalidate();
        }
    }
}
