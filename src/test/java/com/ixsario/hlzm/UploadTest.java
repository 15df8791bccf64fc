package com.ixsario.hlzm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.ixsario.hlzm.ui.UploadImgActivity;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The site's upload endpoint: stores each multipart file it gets and names it in its answer. */
public class UploadTest extends AppTest {
    private HttpServer server;
    /**
     * A fresh folder for each test instance; the nanoTime suffix keeps runs apart, and its file
     * count numbers the uploads.
     */
    private final File stored = new File(System.getProperty("java.io.tmpdir"), "hlzm-upload-" + System.nanoTime());
    /**
     * The server thread reads this while a test changes it, hence volatile; FAIL makes the site
     * report a failed upload.
     */
    private volatile String state = "SUCCESS";

    @Before
    public void startServer() throws Exception {
        stored.mkdirs();
        // Port 0 lets the system pick a free port, which is read back when the upload URL is
        // published.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/upload", exchange -> {
            // ISO-8859-1 maps each byte to one char and back, so the raw multipart bytes survive
            // the String and are written unchanged.
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            Matcher name = Pattern.compile("filename=\"([^\"]+)\"").matcher(body);
            String path = "";
            if (name.find()) {
                // The prefix is the count of files stored so far: the first upload becomes 0-name
                // and the second 1-name, so the reply shows the order of uploads.
                File file = new File(stored, stored.list().length + "-" + name.group(1));
                try (OutputStream out = new FileOutputStream(file)) {
                    // The whole request body is kept, part headers and boundaries included; the
                    // camera test strips them off again.
                    out.write(body.getBytes(StandardCharsets.ISO_8859_1));
                }
                path = "/upload/" + file.getName();
            }
            // A body without a filename still gets an answer, with an empty filePath; e.g.
            // {"state":"SUCCESS","filePath":"/upload/0-a.jpg"}.
            byte[] reply = ("{\"state\":\"" + state + "\",\"filePath\":\"" + path + "\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        // stopServer clears the property again so that no later test sees an address that no
        // longer answers.
        System.setProperty("hlzm.upload.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/upload");
    }

    @After
    public void stopServer() {
        server.stop(0);
        System.clearProperty("hlzm.upload.url");
    }

    /**
     * Opens personalInfo.html in UploadImgActivity, with or without every permission granted, and
     * asks for an upload with type 2 and count 2; the action sheet must then be showing.
     */
    private UploadImgActivity sheetOn(boolean granted) throws Exception {
        if (granted) {
            grantAll();
        }
        UploadImgActivity upload = page(UploadImgActivity.class, HTML + "personalInfo.html");
        bridge(upload).uploadImage("{\"type\":2,\"count\":2}");
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return upload;
    }

    /** Taps an item of the action sheet and returns what it started for a result. */
    private static ShadowActivity.IntentForResult choose(UploadImgActivity upload, int item) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        return shadowOf(upload).getNextStartedActivityForResult();
    }

    private File written(String name, Uri uri) throws Exception {
        File file = new File(app.getFilesDir(), name);
        // With a null uri the bytes go to the named file; otherwise they go through the content
        // resolver to that uri, such as the camera's output. The content, image plus the name, is
        // what the server later stores.
        try (OutputStream out = uri == null ? new FileOutputStream(file) : app.getContentResolver().openOutputStream(uri)) {
            out.write(("image " + name).getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    @Test
    public void galleryPicksAreUploadedOneAfterAnotherAndReturnedToThePage() throws Exception {
        UploadImgActivity upload = sheetOn(true);
        ShadowActivity.IntentForResult picker = choose(upload, 0);
        assertEquals(188, picker.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());

        Intent picked = new Intent();
        // Two picks come back as ClipData, a first and b second.
        picked.setClipData(ClipData.newRawUri(null, Uri.fromFile(written("a.jpg", null))));
        picked.getClipData().addItem(new ClipData.Item(Uri.fromFile(written("b.jpg", null))));
        shadowOf(upload).receiveResult(picker.intent, Activity.RESULT_OK, picked);
        waitFor(() -> loaded(upload).startsWith("javascript:"));
        // b is stored as 0- and a as 1-, so the picks were uploaded one at a time, b first, and
        // their paths joined by a comma into a single call.
        assertEquals("javascript:getImageURL('/upload/0-b.jpg,/upload/1-a.jpg',2)", loaded(upload));
    }

    @Test
    public void cameraPhotoIsCroppedThenUploaded() throws Exception {
        UploadImgActivity upload = sheetOn(true);
        ShadowActivity.IntentForResult camera = choose(upload, 1);
        assertEquals(17, camera.requestCode);
        // Acts as the camera app: writes the photo to the uri given in EXTRA_OUTPUT and returns no
        // data.
        written("photo", (Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        shadowOf(upload).receiveResult(camera.intent, Activity.RESULT_OK, null);

        ShadowActivity.IntentForResult crop = shadowOf(upload).getNextStartedActivityForResult();
        assertEquals(18, crop.requestCode);
        // The crop request takes the camera's output uri as its input.
        assertEquals(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.intent.getData());
        written("cropped", (Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        shadowOf(upload).receiveResult(crop.intent, Activity.RESULT_OK, null);
        waitFor(() -> loaded(upload).startsWith("javascript:"));
        // The file goes up under a compress_<digits>.jpg name, while the check below shows its
        // bytes are still the cropped content.
        assertTrue(loaded(upload), loaded(upload).matches("javascript:getImageURL\\('/upload/0-compress_\\d+\\.jpg',2\\)"));
        assertEquals("image cropped", new String(java.nio.file.Files.readAllBytes(stored.listFiles()[0].toPath()),
                StandardCharsets.ISO_8859_1).replaceAll("(?s).*\r\n\r\n(.*)\r\n--.*", "$1"));
    }

    @Test
    public void failedUploadToasts() throws Exception {
        UploadImgActivity upload = sheetOn(true);
        Intent picker = choose(upload, 0).intent;
        Intent picked = new Intent().setData(Uri.fromFile(written("a.jpg", null)));
        // Set before the result arrives, so the one upload that this result triggers is answered
        // FAIL.
        state = "FAIL";
        shadowOf(upload).receiveResult(picker, Activity.RESULT_OK, picked);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("图片上传失败了", ShadowToast.getTextOfLatestToast());

        // Resetting the toasts lets the next waitFor see only the toast of the second failure,
        // where the server is down and the request cannot connect.
        ShadowToast.reset();
        server.stop(0);
        bridge(upload).uploadImage("{\"type\":2,\"count\":1}");
        shadowOf(upload).receiveResult(choose(upload, 0).intent, Activity.RESULT_OK, picked);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("图片上传失败了", ShadowToast.getTextOfLatestToast());
        // Neither failure loaded a getImageURL call, so the page keeps its URL.
        assertEquals(HTML + "personalInfo.html", loaded(upload));
    }

    @Test
    public void cancelDoesNothingAndWithoutPermissionsOnlyAsks() throws Exception {
        UploadImgActivity upload = sheetOn(false);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Cancel asks for no permission and starts nothing.
        assertNull(shadowOf(upload).getLastRequestedPermission());
        assertNull(shadowOf(upload).getNextStartedActivity());

        bridge(upload).uploadImage("{\"type\":2,\"count\":2}");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertTrue(shadowOf(upload).getLastRequestedPermission().requestedPermissions.length > 0);
        // Without grants, choosing the gallery only asks: requestPermissions starts Android's own
        // permission activity, and no picker follows it.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(upload).getNextStartedActivity().getAction());
        assertNull(shadowOf(upload).getNextStartedActivity());
    }
}
