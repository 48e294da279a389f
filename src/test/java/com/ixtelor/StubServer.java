package com.ixtelor;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Test helpers around the signage stand-in (stubs/SignageServer.java) that .ci/run starts. */
public final class StubServer {

    /** The stand-in's content folder: the tests write what it lists. */
    public static final File CONTENT = new File(System.getProperty("stub.content", "target/stub-content"));

    private static final OkHttpClient CLIENT = new OkHttpClient();

    private StubServer() {
    }

    /** Empties the content folder, then writes the given files (name, bytes) into it. */
    public static void content(Object... namesAndBytes) throws IOException {
        deleteTree(CONTENT);
        new File(CONTENT, "examples").mkdirs();
        for (int i = 0; i < namesAndBytes.length; i += 2) {
            Object data = namesAndBytes[i + 1];
            Files.write(new File(CONTENT, (String) namesAndBytes[i]).toPath(),
                    data instanceof String ? ((String) data).getBytes() : (byte[]) data);
        }
    }

    private static void deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null) for (File c : children) deleteTree(c);
        f.delete();
    }

    /** The operator activates a pairing code on the stand-in. */
    public static JSONObject activate(String code, String name) throws Exception {
        Request request = new Request.Builder()
                .url("https://signage.example/operator/activate?code=" + code + "&name=" + name)
                .post(RequestBody.create(new byte[0])).build();
        try (Response response = CLIENT.newCall(request).execute()) {
            return new JSONObject(response.body().string());
        }
    }

    /** Registers a new code and activates it, saving the token as pairing does. */
    public static void pairDevice() throws Exception {
        String code = "T" + System.nanoTime() % 100000;
        Request request = new Request.Builder().url(MainActivity.SERVER_URL + "/api/pair.php")
                .post(RequestBody.create("{\"pairing_code\":\"" + code + "\"}", null)).build();
        CLIENT.newCall(request).execute().close();
        JSONObject device = activate(code, "Test");
        prefs().edit().putString(MainActivity.KEY_TOKEN, device.getString("token")).commit();
    }

    public static android.content.SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences(MainActivity.PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** Runs the main looper, in real time, until the condition holds. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(50);
        }
        fail("timed out");
    }
}
