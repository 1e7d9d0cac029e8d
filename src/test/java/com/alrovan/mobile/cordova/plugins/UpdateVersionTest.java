/*
 * Runs the checkVersion, doUpdating and isUpdating actions of UpdateVersionPlugin through Bridge
 * against a local HTTP server. A newer version leads through the offer dialog to a background
 * download whose file goes to the package installer. An equal version, missing options and an
 * unreachable server each end without an install. await links the download thread to the main
 * looper.
 */
package com.alrovan.mobile.cordova.plugins;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.alrovan.soft.mobile.isj.Bridge;
import com.sun.net.httpserver.HttpServer;

import org.apache.cordova.PluginResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Random;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class UpdateVersionTest {

    /**
     * Polls up to 500 times at 20 ms each, about 10 s, and idles the main looper every round so
     * that callbacks the download posts there can run. On timeout it returns quietly and the
     * following assertions fail.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void newerVersionIsDownloadedAndInstalled() throws Exception {
        byte[] apk = new byte[50000];
        // A fixed seed makes the 50000 bytes identical on every run, and the byte comparison below
        // proves the whole body was saved.
        new Random(7).nextBytes(apk);
        // Port 0 lets the system choose a free port, which is read back to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/app-2.apk", exchange -> {
            exchange.sendResponseHeaders(200, apk.length);
            exchange.getResponseBody().write(apk);
            exchange.close();
        });
        server.start();
        try {
            Bridge app = new Bridge();
            assertEquals("{\"updating\":false}", app.exec("UpdateVersionPlugin", "isUpdating", "[]").last());
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/app-2.apk";
            // versionCode 2 is above the installed code, so the offer dialog appears. checkVersion
            // itself answers ok before any button is pressed.
            Bridge.Callback check = app.exec("UpdateVersionPlugin", "checkVersion", "[{\"versionCode\":2,\"url\":\"" + url + "\"}]");
            assertEquals("ok", check.last());

            AlertDialog offer = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("发现新版本", shadowOf(offer).getTitle().toString());
            offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The click starts the download, so isUpdating is true before the file has arrived.
            assertEquals("{\"updating\":true}", app.exec("UpdateVersionPlugin", "isUpdating", "[]").last());

            Intent[] installer = new Intent[1];
            await(() -> (installer[0] = shadowOf(app.activity).getNextStartedActivity()) != null);
            assertEquals(Intent.ACTION_VIEW, installer[0].getAction());
            assertEquals("application/vnd.android.package-archive", installer[0].getType());
            // The installer is given a file URI, so its path leads back to the saved package,
            // named after the URL's last segment.
            File file = new File(installer[0].getData().getPath());
            assertEquals("app-2.apk", file.getName());
            assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void sameVersionShowsNoDialogAndBadOptionsAnswerAnError() throws Exception {
        Bridge app = new Bridge();
        // versionCode 1 is not above the installed code, so checkVersion answers ok without a
        // dialog. With no options at all, the first result is an error.
        assertEquals("ok", app.exec("UpdateVersionPlugin", "checkVersion", "[{\"versionCode\":1,\"url\":\"http://127.0.0.1/a.apk\"}]").last());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        Bridge.Callback noOptions = app.exec("UpdateVersionPlugin", "checkVersion", "[]");
        assertEquals(PluginResult.Status.ERROR.ordinal(), noOptions.results.get(0).getStatus());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void failedDownloadClosesTheDialog() throws Exception {
        int port;
        // Opening and closing a socket on port 0 gives a port with nothing listening, so the
        // download connection is refused.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        Bridge app = new Bridge();
        app.exec("UpdateVersionPlugin", "doUpdating", "[{\"url\":\"http://127.0.0.1:" + port + "/app-2.apk\"}]");
        AlertDialog progress = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(progress);
        // The failure closes the progress dialog, shows a toast and clears the updating state.
        await(() -> !progress.isShowing());
        assertFalse(progress.isShowing());
        assertNotNull(ShadowToast.getLatestToast());
        assertEquals("{\"updating\":false}", app.exec("UpdateVersionPlugin", "isUpdating", "[]").last());
    }
}
