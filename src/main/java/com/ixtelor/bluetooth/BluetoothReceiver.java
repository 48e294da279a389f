/*
 * Accepts single-file pushes over a Bluetooth RFCOMM server socket and saves them into the app's
 * media folder. run loops on accept until stopReceiver clears running and closes the socket. Each
 * connection is handled inline by handleTransfer, so one transfer finishes before the next is
 * accepted. A transfer is a fixed 256-byte name block followed by the file bytes until the sender
 * closes. Only the name's extension is kept, and each saved file clears "last_checksum" so the
 * next SyncManager run rebuilds the playlist.
 */
package com.ixtelor.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

public class BluetoothReceiver extends Thread {

    private static final String TAG          = "IxteLor_BT";
    private static final String SERVICE_NAME = "IxteLor";
    private static final UUID   APP_UUID     = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * These are compared against the lowercased extension, so "PHOTO.JPG" passes as "jpg".
     */
    private static final String[] ALLOWED    = {"jpg", "jpeg", "png", "webp", "mp4"};

    private final Context context;
    private BluetoothServerSocket serverSocket;
    /**
     * volatile because stopReceiver writes it from another thread while run reads it.
     */
    private volatile boolean running = true;

    public BluetoothReceiver(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void run() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Without an enabled adapter the thread ends at once and must be started again to listen.
        if (adapter == null || !adapter.isEnabled()) return;

        try {
            serverSocket = adapter.listenUsingRfcommWithServiceRecord(SERVICE_NAME, APP_UUID);
        } catch (IOException e) {
            Log.e(TAG, "Server socket failed: " + e.getMessage());
            return;
        }

        while (running) {
            try {
                // The 30 s timeout throws IOException, which the loop catches before retrying, so
                // running is rechecked at least that often.
                BluetoothSocket socket = serverSocket.accept(30000);
                if (socket != null) handleTransfer(socket);
            } catch (IOException e) {
                // After stopReceiver closes the socket, accept throws; running is already false by
                // then, so that expected exception is not logged.
                if (running) Log.e(TAG, "Accept: " + e.getMessage());
            }
        }
    }

    private void handleTransfer(BluetoothSocket socket) {
        try (InputStream in = socket.getInputStream()) {
            byte[] nameBuf = new byte[256];
            // The name fills a fixed 256-byte block, which may arrive over several reads.
            int nameLen = 0, n;
            while (nameLen < nameBuf.length
                    && (n = in.read(nameBuf, nameLen, nameBuf.length - nameLen)) > 0) nameLen += n;
            if (nameLen <= 0) return;

            // trim drops the NUL padding at both ends, and replaceAll removes any NULs left
            // inside.
            String filename = new String(nameBuf, 0, nameLen).trim().replaceAll("\0", "");
            // Only the last path segment is used to determine the extension
            String baseName = new File(filename).getName();
            String ext = baseName.contains(".")
                ? baseName.substring(baseName.lastIndexOf('.') + 1).toLowerCase() : "";

            boolean allowed = false;
            for (String a : ALLOWED) if (a.equals(ext)) { allowed = true; break; }
            if (!allowed) { socket.close(); return; }

            File mediaDir = new File(context.getFilesDir(), "media");
            if (!mediaDir.exists()) mediaDir.mkdirs();

            // The name comes from the current time, so the sender chooses neither the folder nor
            // the file name.
            File dest = new File(mediaDir, "bt_" + System.currentTimeMillis() + "." + ext);

            try (FileOutputStream out = new FileOutputStream(dest)) {
                byte[] buf = new byte[4096];
                int len;
                while ((len = in.read(buf)) != -1) out.write(buf, 0, len);
            }

            Log.d(TAG, "Received: " + dest.getName());
            context.getSharedPreferences("ixtelor_prefs", Context.MODE_PRIVATE)
                .edit().remove("last_checksum").apply();

        } catch (IOException e) {
            Log.e(TAG, "Transfer: " + e.getMessage());
        } finally {
            try { socket.close(); } catch (IOException ignored) {}
        }
    }

    public void stopReceiver() {
        running = false;
        try { if (serverSocket != null) serverSocket.close(); } catch (IOException ignored) {}
    }
}
