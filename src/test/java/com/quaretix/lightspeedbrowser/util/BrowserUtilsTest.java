/*
 * Robolectric tests that call the static helpers of BrowserUtils against the emulated Android
 * framework. They check the results directly or through shadows of the download manager, toast and
 * dialog classes. Each test builds its own input and shares only the application object, so the
 * tests can run in any order.
 */
package com.quaretix.lightspeedbrowser.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.util.Pair;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class BrowserUtilsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    @Config(qualifiers = "xhdpi")
    public void dpToPxAndPaddingFollowTheDensity() {
        // The xhdpi qualifier sets the density to 2.0, so 10 dp becomes 20 px.
        assertEquals(20, BrowserUtils.dpToPx(10));
        final Bitmap source = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        final Bitmap padded = BrowserUtils.addPadding(source);
        // A 10 px square comes back as 18 px, so at this density the helper adds 8 px to each
        // dimension; under another density qualifier both numbers change.
        assertEquals(18, padded.getWidth());
        assertEquals(18, padded.getHeight());
    }

    @Test
    public void emailIntentCarriesItsExtras() {
        final Intent email = BrowserUtils.createEmailIntent(app, "a@example.com", "subject", "body", "cc@example.com");
        assertEquals(Intent.ACTION_SEND, email.getAction());
        // message/rfc822 is the MIME type used to reach mail apps. The recipient and CC extras
        // must be String arrays, not single strings.
        assertEquals("message/rfc822", email.getType());
        assertArrayEquals(new String[] {"a@example.com"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("subject", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("body", email.getStringExtra(Intent.EXTRA_TEXT));
        assertArrayEquals(new String[] {"cc@example.com"}, email.getStringArrayExtra(Intent.EXTRA_CC));
    }

    @Test
    public void lightAndDarkWebpageIconsDecodeAndDiffer() {
        final Bitmap light = BrowserUtils.getWebpageIcon(app.getResources(), false);
        final Bitmap dark = BrowserUtils.getWebpageIcon(app.getResources(), true);
        assertTrue(light.getWidth() > 0 && dark.getWidth() > 0);
        // Only the centre pixel is compared, so the two icons must differ there and not merely at
        // their edges.
        final int center = light.getWidth() / 2;
        assertFalse(light.getPixel(center, center) == dark.getPixel(center, center));
    }

    @Test
    public void createImageFileMakesAJpegInPictures() throws Exception {
        final File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The assertion that the file exists means the helper creates the file and does not only
        // name a path in the public Pictures folder.
        final File image = BrowserUtils.createImageFile();
        assertEquals(pictures, image.getParentFile());
        assertTrue(image.getName().startsWith("JPEG_") && image.getName().endsWith(".jpg"));
        assertTrue(image.isFile());
    }

    @Test
    public void urlHelpers() {
        assertEquals("https://www.example.com", BrowserUtils.extractHost("https://www.example.com/path?q=1"));
        assertEquals("example.com", BrowserUtils.extractHost("http://www.example.com/path"));
        assertEquals("about:blank", BrowserUtils.extractHost("about:blank"));
        assertEquals("https://", BrowserUtils.getSchemePrefix("https://example.com/a/b"));
        // The whole |$|SEPARATOR|$| token is removed, which leaves exactly the two URLs.
        assertArrayEquals(new String[] {"http://a.example", "http://b.example"},
                BrowserUtils.splitSeparator("http://a.example|$|SEPARATOR|$|http://b.example"));
    }

    @Test
    public void downloadFileEnqueuesOneRequest() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Content-Disposition is null and the last flag is false. The DownloadManager is a shadow
        // here, so the request is only recorded and never fetched.
        BrowserUtils.downloadFile(activity, "http://files.example/docs/report.pdf", "TestAgent/1.0", null, false);
        final ShadowDownloadManager downloads = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        final ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
        assertEquals("http://files.example/docs/report.pdf", request.getUri().toString());
        // Pair equality compares both fields, so the header name and its value must match exactly.
        assertTrue(request.getRequestHeaders().contains(new Pair<>("User-Agent", "TestAgent/1.0")));
        // The last segment of the destination shows that the file name was taken from the URL
        // path.
        assertEquals("report.pdf", request.getDestination().getLastPathSegment());
    }

    @Test
    public void clearCacheEmptiesTheCache() throws Exception {
        // A nested directory that holds a file checks that clearing removes whole subtrees, not
        // only top-level files.
        final File nested = new File(app.getCacheDir(), "pages/1");
        assertTrue(nested.mkdirs());
        assertTrue(new File(nested, "page.html").createNewFile());
        BrowserUtils.clearCache(app);
        assertFalse(new File(app.getCacheDir(), "pages").exists());
    }

    @Test
    public void toastAndAlertDialogShow() {
        // The shadow records a toast only when it is shown, so the helper must call show and not
        // just build the toast.
        BrowserUtils.showToast(app, "Saved");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());

        // Dialogs need an activity window, so the dialog check uses a started Activity rather than
        // the application.
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BrowserUtils.showAlertDialog(activity, "Title", "Message");
        final AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        final ShadowAlertDialog shadow = shadowOf(dialog);
        assertEquals("Title", shadow.getTitle());
        assertEquals("Message", shadow.getMessage());
        final Button ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // The positive button must read OK. Clicking it checks that the button's handler runs
        // without error.
        assertEquals("OK", ok.getText().toString());
        ok.performClick();
    }
}
