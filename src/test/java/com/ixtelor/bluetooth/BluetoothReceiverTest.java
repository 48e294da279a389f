package com.ixtelor.bluetooth;

import static com.ixtelor.StubServer.content;
import static com.ixtelor.StubServer.prefs;
import static com.ixtelor.StubServer.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;

import com.ixtelor.SlideshowActivity;
import com.ixtelor.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BluetoothReceiverTest {

    private final File media = new File(RuntimeEnvironment.getApplication().getFilesDir(), "media");

    /**
     * Sends a file over the receiver's RFCOMM socket, as a phone would: a 256-byte name, then the bytes. The
     * name's block arrives in two parts, the second once the receiver has read the first.
     */
    private static void send(BluetoothReceiver receiver, String name, byte[] bytes) throws Exception {
        waitUntil(() -> ReflectionHelpers.getField(receiver, "serverSocket") != null);
        BluetoothServerSocket server = ReflectionHelpers.getField(receiver, "serverSocket");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothSocket socket = shadowOf(server).deviceConnected(adapter.getRemoteDevice("00:11:22:33:44:55"));
        InputStream in = socket.getInputStream();
        try (OutputStream out = shadowOf(socket).getInputStreamFeeder()) {
            byte[] message = new byte[256 + bytes.length];
            System.arraycopy(name.getBytes(), 0, message, 0, name.length());
            System.arraycopy(bytes, 0, message, 256, bytes.length);
            out.write(message, 0, 3);
            out.flush();
            waitUntil(() -> {
                try { return in.available() == 0; } catch (IOException e) { throw new UncheckedIOException(e); }
            });
            out.write(message, 3, message.length - 3);
        }
    }

    @Test
    public void theSlideshowReceivesAFileAndShowsIt() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        StubServer.pairDevice();
        content();
        ActivityController<SlideshowActivity> slideshow = Robolectric.buildActivity(SlideshowActivity.class).setup();
        waitUntil(() -> prefs().contains("last_checksum"));

        send(ReflectionHelpers.getField(slideshow.get(), "btReceiver"), "photo.png", new byte[] {1, 2, 3});
        waitUntil(() -> !prefs().contains("last_checksum"));
        File[] received = media.listFiles();
        assertEquals(1, received.length);
        assertTrue(received[0].getName().matches("bt_\\d+\\.png"));
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(received[0].toPath()));

        // The next sync sees the reset checksum and reloads, with the received file.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60_000));
        waitUntil(() -> received[0].getName().equals(
                slideshow.get().findViewById(com.ixtelor.R.id.image_view).getContentDescription()));
        slideshow.destroy();
    }

    @Test
    public void keepsOnlyMediaFiles() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BluetoothReceiver receiver = new BluetoothReceiver(RuntimeEnvironment.getApplication());
        receiver.start();
        send(receiver, "notes.exe", new byte[] {1, 2, 3});
        send(receiver, "clip.MP4", new byte[] {4});
        waitUntil(() -> media.exists() && media.list().length > 0);
        receiver.stopReceiver();
        assertEquals(1, media.list().length);
        assertTrue(media.list()[0].endsWith(".mp4"));
    }
}
