/*
 * Registers a USB device with Robolectric's shadowed UsbManager, starts MainActivity, and pushes
 * text in through the activity's connection. It then lets the main looper run, draws the window
 * into a bitmap and saves it as a PNG. attachDevice runs before the activity is built, so the
 * device is already registered when setup() runs the activity's lifecycle.
 */
package com.ralvalor.usbserialmonitor;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

// The start: Robolectric is the Android host and its USB shadows stand in for the device.
// mvn -B -q test -Dtest=Screenshot [-Dserial.input=TEXT] writes the window to target/screen.png
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Screenshot {

    // The stand-in device: one interface with a bulk IN endpoint of max packet 1 (Robolectric's
    // UsbRequest.queue returns only once the whole buffer is filled) and a bulk OUT endpoint
    static void attachDevice() {
        // Address 0x81 has bit 7 set, which marks the IN direction, while 0x02 has it clear, so
        // the next endpoint is OUT.
        UsbEndpoint in = new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 1, 0);
        UsbEndpoint out = new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
        UsbInterface face = new UsbInterface(0, 0, "serial", 10, 0, 0);
        face.setEndpoints(new Parcelable[] {in, out});
        UsbConfiguration config = new UsbConfiguration(1, "c", 0, 100);
        config.setInterfaces(new Parcelable[] {face});
        // The reader stub answers serial-number queries with "sn", the same serial passed to the
        // builder.
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x0403, 0x6001, 2, 0, 0, "m", "p", "1",
                new UsbConfiguration[] {config}, "sn", false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    public String getSerial(String packageName) {
                        return "sn";
                    }
                });
        Context context = RuntimeEnvironment.getApplication();
        // The true flag grants permission for the device in the shadow manager.
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
    }

    @Test
    public void start() throws Exception {
        attachDevice();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Without -Dserial.input, two CRLF-terminated lines are sent, encoded as UTF-8 bytes.
        String input = System.getProperty("serial.input", "Hello from the stand-in device\r\n0123456789 ABC\r\n");
        // writeIncomingData queues the bytes on the shadowed connection, so they come back to
        // reads on it.
        shadowOf(activity.connection).writeIncomingData(input.getBytes("UTF-8"));
        // Thirty rounds of 50 ms give about 1.5 seconds: each sleep gives background work time,
        // and each idle runs the tasks posted to the main looper, so the views are updated before
        // capture.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View window = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and NATIVE graphics mode is what makes
        // draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File file = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(file.getAbsolutePath());
    }
}
