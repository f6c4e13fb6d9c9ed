/*
 * Robolectric test of the skin editor against a local skin server seeded in setUp. The login
 * screen first shows an alert for empty fields, then logs in and starts EditorList. The list shows
 * a header and only the logged-in user's skins. The first skin's preview loads, and its download
 * both saves the zip and applies the skin. Network work happens off the main thread, so each step
 * is awaited with waitFor polling.
 */
package com.ixvoria.download.skinEditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.ixvoria.display.management.CustomSkinSetter;
import com.ixvoria.display.management.CustomSkinSetter.CssElement;
import com.ixvoria.display.manager.R;
import com.ixvoria.display.prefs.SkinPrefsFragment;
import com.ixvoria.stubs.skineditor.SkinServerStub;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Skin editor: log in (after an empty-field mistake), list the user's skins, download one and apply it. */
@RunWith(RobolectricTestRunner.class)
public class SkinEditorTest {
    private SkinServerStub server;

    @Before
    public void setUp() throws Exception {
        // The server listens at the address the app reads from the skineditor_server string, so
        // the editor's requests reach it.
        server = SkinServerStub.start(RuntimeEnvironment.getApplication().getString(R.string.skineditor_server));
        server.addUser("alice", "secret");
        ByteArrayOutputStream preview = new ByteArrayOutputStream();
        // A 4 × 6 PNG serves as a preview for the first skin only; the second has none.
        Bitmap.createBitmap(4, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, preview);
        server.addSkin("alice", "Deep Blue", 1700000000L, skinZip("FF0000FF"), preview.toByteArray());
        server.addSkin("alice", "Sand", 1700100000L, skinZip("FFC2B280"), null);
        // A skin of another user, which the logged-in user's list must not show.
        server.addSkin("bob", "Other", 1700000000L, skinZip("FF00FF00"), null);
        CustomSkinSetter.reload(RuntimeEnvironment.getApplication(), true); // as the app's start does
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void logInListDownloadAndApply() {
        Activity login = Robolectric.buildActivity(EditorLogin.class).setup().get();
        // Login with both fields empty shows an alert dialog.
        login.findViewById(R.id.loginButton).performClick(); // empty fields
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        ((EditText) login.findViewById(R.id.userlogin)).setText("alice");
        ((EditText) login.findViewById(R.id.userpassword)).setText("secret");
        // The second attempt shows that the form still takes input after the alert.
        login.findViewById(R.id.loginButton).performClick(); // the form still answers
        // peek leaves the intent queued, and it is taken only once it has appeared. After a
        // timeout, next stays null.
        Intent next = waitFor(login, () -> shadowOf(login).peekNextStartedActivity() != null)
                ? shadowOf(login).getNextStartedActivity() : null;
        assertEquals(EditorList.class.getName(), next.getComponent().getClassName());
        // A successful login stores a non-empty token in the preferences.
        assertTrue(!SkinPrefsFragment.getString(login, "token").isEmpty());

        Activity list = Robolectric.buildActivity(EditorList.class, next).setup().get();
        // The list and its adapter appear only after the skins are fetched.
        assertTrue(waitFor(list, () -> list.findViewById(android.R.id.list) != null
                && ((ListView) list.findViewById(android.R.id.list)).getAdapter() != null));
        ListView listView = list.findViewById(android.R.id.list);
        // A header at position 0, then the two skins of the logged-in user; the other user's skin
        // is not counted.
        assertEquals(2 + 1, listView.getAdapter().getCount()); // the notice header and alice's two skins
        View row = listView.getAdapter().getView(1, null, listView);
        ImageView preview = row.findViewById(R.id.skinImage);
        assertTrue(waitFor(list, () -> preview.getDrawable() != null)); // the wallpaper preview
        // The assertions below expect row 1's download to give selection colour 0xFF0000FF, a
        // private css.xml, "Deep Blue.zip" in the user folder and "Deep Blue" as the chosen skin.
        row.findViewById(R.id.downloadSkin).performClick();
        File css = new File(SkinPrefsFragment.getSkinPrivateFolderName(list), "css.xml");
        assertTrue(waitFor(list, () -> CssElement.SelectionBackgroundColor.getValue() == 0xFF0000FF));
        assertTrue(css.isFile());
        assertTrue(new File(SkinPrefsFragment.getSkinUserFolderName(), "Deep Blue.zip").isFile());
        assertEquals("Deep Blue", SkinPrefsFragment.getString(list, SkinPrefsFragment.SKIN_DEFAULT));
    }

    private static boolean waitFor(Activity activity, BooleanSupplier condition) {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a failure instead of propagating.
                return false;
            }
        }
        return false;
    }

    private static byte[] skinZip(String selectionColor) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The zip stream is closed before the bytes are read, because closing writes the archive's
        // trailing directory that makes it readable.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("css.xml"));
            zip.write(("<CSS><Version v=\"1\"/><SelectionBackgroundColor v=\"" + selectionColor + "\"/></CSS>").getBytes("UTF-8"));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }
}
