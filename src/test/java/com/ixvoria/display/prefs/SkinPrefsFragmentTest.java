/*
 * Robolectric tests of the skin setting in PrefsActivity. The first writes a user skin zip plus a
 * non-zip file, reloads the skins, checks the list, and selects three skins in turn. After each
 * selection it polls until the selection colour matches, and checks the wallpaper file and
 * task-list colours. The second registers a picture provider without a file path column and checks
 * that a wallpaper picked from it is refused with a toast. waitFor lets skin changes finish on
 * other threads while the main looper is idled.
 */
package com.ixvoria.display.prefs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.provider.OpenableColumns;

import com.ixvoria.display.management.CustomSkinSetter;
import com.ixvoria.display.management.CustomSkinSetter.CssElement;
import com.ixvoria.display.manager.R;
import com.ixvoria.goodjob.prefs.PrefsActivity;
import com.ixvoria.goodjob.tasksprovider.impl.TasksProvider;
import com.ixvoria.stubs.StubProviders;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The skin setting: embedded skins and the user's zips listed, each chosen one unzipped and its css.xml read. */
@RunWith(RobolectricTestRunner.class)
public class SkinPrefsFragmentTest {
    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        StubProviders.install(app);
        Robolectric.setupContentProvider(TasksProvider.class, "com.ixvoria.tasks");
    }

    @Test
    public void chosenSkinIsUnzippedAndItsColoursRead() throws Exception {
        // The zip is closed by the try block before reload reads it. Its css.xml sets the
        // selection colour and the last task-list colour.
        File skins = new File(SkinPrefsFragment.getSkinUserFolderName());
        skins.mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(skins, "Mint.zip")))) {
            zip.putNextEntry(new ZipEntry("css.xml"));
            zip.write("<CSS><Version v=\"1\"/><SelectionBackgroundColor v=\"FF00AA88\"/><TaskList_Color_Silver v=\"FF010203\"/></CSS>".getBytes("UTF-8"));
        }
        new File(skins, "a").createNewFile(); // not a skin
        // Reloaded before the preferences open, so the list can include the new zip.
        CustomSkinSetter.reload(app, true); // as the app's start does

        // EXTRA_SHOW_FRAGMENT opens PrefsActivity straight on the skin fragment, which is then the
        // only fragment read from its manager.
        Activity activity = Robolectric.buildActivity(PrefsActivity.class, new Intent(app, PrefsActivity.class)
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, SkinPrefsFragment.class.getName())).setup().get();
        SkinPrefsFragment fragment = (SkinPrefsFragment) activity.getFragmentManager().getFragments().get(0);
        ListPreference skin = (ListPreference) fragment.findPreference(SkinPrefsFragment.SKIN_DEFAULT);
        // Four built-in names come first, then the user zip by its name without ".zip". The file
        // "a" does not appear.
        assertArrayEquals(new String[] { "Default", "Scott red", "Good job", "Classic", "Mint" }, skin.getEntries());

        // Calling the listener directly acts as a selection. Applying the skin does not finish
        // within the call, hence the polling.
        skin.getOnPreferenceChangeListener().onPreferenceChange(skin, "Good job");
        assertTrue(waitFor(() -> CssElement.SelectionBackgroundColor.getValue() == 0xFF2A7F3A));
        // Choosing this built-in skin leaves a wallpaper.jpg in the private skin folder.
        assertTrue(new File(SkinPrefsFragment.getSkinPrivateFolderName(app), "wallpaper.jpg").isFile());

        skin.getOnPreferenceChangeListener().onPreferenceChange(skin, "Mint");
        assertTrue(waitFor(() -> CssElement.SelectionBackgroundColor.getValue() == 0xFF00AA88));
        // Index 15 of the 16 task-list colours is the one the TaskList_Color_Silver element in
        // Mint's css.xml set.
        assertEquals(0xFF010203, CustomSkinSetter.getColorFromTaskListColor(15)); // Silver, the last task-list colour
        assertEquals(16, CustomSkinSetter.getTaskListColors().length);

        skin.getOnPreferenceChangeListener().onPreferenceChange(skin, "Default");
        assertTrue(waitFor(() -> CssElement.SelectionBackgroundColor.getValue() == 0xFF24738F));
        // Choosing "Default" also makes isDefaultSkin report true.
        assertTrue(SkinPrefsFragment.isDefaultSkin(app));
    }

    /** A picture provider that, like many document pickers, has no file path column. */
    public static class PathlessPictures extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Every query returns one row with only a display name, whatever the uri or projection.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] { OpenableColumns.DISPLAY_NAME });
            cursor.addRow(new Object[] { "beach.jpg" });
            return cursor;
        }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void wallpaperPickedWithoutAFilePathIsRefusedWithAMessage() {
        Robolectric.setupContentProvider(PathlessPictures.class, "pictures.test");
        Activity activity = Robolectric.buildActivity(PrefsActivity.class, new Intent(app, PrefsActivity.class)
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, SkinPrefsFragment.class.getName())).setup().get();
        SkinPrefsFragment fragment = (SkinPrefsFragment) activity.getFragmentManager().getFragments().get(0);
        // The click starts a picker for a result. The result is then fed back with the intent the
        // fragment started and a uri from the pathless provider.
        fragment.onPreferenceTreeClick(fragment.getPreferenceScreen(),
                fragment.findPreference(activity.getString(R.string.setting_skin_change_wallpaper)));
        ShadowActivity shadow = shadowOf(activity);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://pictures.test/1")));
        assertEquals(activity.getString(R.string.cant_find_wallpaper), ShadowToast.getTextOfLatestToast());
    }

    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 250 tries 20 ms apart, about 5 s. Each try idles the main looper, so results
        // posted from other threads run before the check. A timeout returns false, so the caller's
        // assertTrue fails.
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}
