/*
 * Drives SimpleActivity through deep links and through bridge calls that its pages make. Deep
 * links must resolve to it through the manifest and may load only pages under HTML. The settings
 * page gets its cache size back as a javascript call and can clear the WebView cache. saveImage
 * copies a readable image into the hlzm folder of Pictures in the background and confirms with a
 * toast.
 */
package com.ixsario.hlzm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.ixsario.hlzm.ui.SimpleActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

public class SimplePageTest extends AppTest {

    private SimpleActivity deepLink(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // Resolving first proves that the manifest's intent filter picks SimpleActivity; launching
        // by class alone would pass even without that filter.
        assertEquals(SimpleActivity.class.getName(),
                app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        return launch(SimpleActivity.class, intent);
    }

    @Test
    public void deepLinkOpensPagesOfTheHtmlFolderOnly() {
        // The url parameter is percent-encoded, so it decodes to goods.html?id=3 and is loaded
        // under HTML.
        assertEquals(HTML + "goods.html?id=3", loaded(deepLink("hlzm://open?url=goods.html%3Fid%3D3")));
        assertNull(loaded(deepLink("hlzm://open?url=../admin.html")));
        String other = loaded(deepLink("hlzm://open?url=http://other.example/x.html"));
        // For a foreign site, either nothing loads or the loaded host is shop.example; both pass.
        assertTrue(other, other == null || "shop.example".equals(Uri.parse(other).getHost()));
    }

    @Test
    public void settingsPageGetsCacheSizeAndClearsWebViewCache() throws Exception {
        SimpleActivity settings = page(SimpleActivity.class, HTML + "setting.html");
        SimpleActivity other = page(SimpleActivity.class, HTML + "a.html");
        // Both cache folders are emptied so that the size reported next counts only page.bin.
        for (File dir : new File[]{app.getCacheDir(), app.getExternalCacheDir()}) {
            for (File file : dir.listFiles()) {
                file.delete();
            }
        }
        try (FileOutputStream out = new FileOutputStream(new File(app.getCacheDir(), "page.bin"))) {
            // 3 * 1024 / 2 = 1536 bytes; 1536 / 1024 = 1.5, which the page receives as 1.50KB.
            out.write(new byte[3 * 1024 / 2]);
        }
        bridge(settings).getCache();
        assertEquals("javascript:getCacheOK('1.50KB')", loaded(settings));
        assertEquals(HTML + "a.html", loaded(other));

        bridge(settings).cleanCache();
        assertTrue(shadowOf(webView(settings)).wasClearCacheCalled());
        assertTrue(shadowOf(webView(settings)).didClearCacheIncludeDiskFiles());
    }

    @Test
    public void saveImageStoresTheLoadedImageInTheGallery() throws Exception {
        SimpleActivity scan = page(SimpleActivity.class, HTML + "scanCode.html");
        File gallery = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "hlzm");
        // No file lies behind this path, so there is nothing to wait for: the main looper is run
        // 25 times, 20 ms apart (about half a second), and then no picture and no toast may have
        // appeared.
        bridge(scan).saveImage("file:///no/such/image.png");
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(!gallery.exists() || gallery.list().length == 0);
        assertNull(ShadowToast.getTextOfLatestToast());

        File image = new File(app.getFilesDir(), "code.png");
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(image)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        bridge(scan).saveImage(Uri.fromFile(image).toString());
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("图片已保存到相册", ShadowToast.getTextOfLatestToast());
        // The folder was empty or absent before, so exactly one file means this save alone.
        assertEquals(1, gallery.list().length);
    }
}
