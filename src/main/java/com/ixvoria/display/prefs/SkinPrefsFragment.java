/*
 * Runs the skin settings screen: it fills one list preference with skin names, extracts the chosen
 * skin into a private folder and records a user wallpaper path. The list is built from the default
 * skin name, then each embedded skin, then each ".zip" found in the user skin folder. Choosing an
 * entry goes through onPreferenceChange to applySkin, which stores the name, then clears the
 * private folder and extracts the zip on a worker thread. Afterwards it dismisses the progress
 * dialog and reloads CustomSkinSetter on the UI thread. The chosen skin name and wallpaper path
 * are kept in the default SharedPreferences.
 */
package com.ixvoria.display.prefs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.MediaStore;
import android.widget.Toast;

import com.ixvoria.display.management.CustomSkinSetter;
import com.ixvoria.display.manager.R;
import com.ixvoria.display.tools.ToolsSkin;
import com.ixvoria.download.skinEditor.EditorLogin;

import java.io.File;
import java.util.ArrayList;

public class SkinPrefsFragment extends PreferenceFragment implements
		Preference.OnPreferenceChangeListener {
	/**
	 * Key under which the chosen skin's display name is stored; it is also the key of the list
	 * preference found in onCreate.
	 */
	public static final String SKIN_DEFAULT = "skin_default";
	public static final String SKIN_REVISION_NAME = "skin_revision";
	private static final String SKIN_USER_WALLPAPER = "user_wallpaper";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run first: findPreference and buildListPreferences can only find the list once the
		// XML has been inflated.
		addPreferencesFromResource(R.xml.prefs_skin);
		Preference button = findPreference(SKIN_DEFAULT);
		button.setOnPreferenceChangeListener(this);
		buildListPreferences();
	}
	
	private static void dismissAlertDialog(ProgressDialog dialog) {
		if (dialog != null) {
			dialog.cancel();
		}
	}

	/**
	 * Pairs each built-in skin's raw zip resource with the string resource of its display name.
	 * Skins are matched by that resolved display name, not by enum name.
	 */
	public enum EmbeddedSkins {
		SCOTT_RED(R.raw.skin_scott_red, R.string.skinname_scott_red),
		GOODJOB(R.raw.skin_goodjob, R.string.skinname_goodjob),
		CLASSIC(R.raw.skin_classic, R.string.skinname_classic);
		
		private int mFileName;
		private int mThemeName;

		EmbeddedSkins(int fileName, int themeName) {
			mFileName = fileName;
			mThemeName = themeName;
		}

		int getThemeName() {
			return mThemeName;
		}

		public int getFileName() {
			return mFileName;
		}
	}

	/**
	 * Scans the enum in order and returns the first skin whose resolved name equals themeName. It
	 * returns null for the default skin name and for user zip names.
	 */
	public static EmbeddedSkins getEmbeddedSkin(Context context,
			String themeName) {
		EmbeddedSkins[] values = EmbeddedSkins.values();
		for (EmbeddedSkins value : values) {
			if (themeName.equals(context.getString(value.getThemeName()))) {
				return value;
			}
		}
		return null;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// applySkin returns false only when a folder path is missing. Returning true lets the list
		// preference persist newValue, and the rebuild refreshes the summary.
		boolean result = applySkin(getActivity(), (String) newValue);
		buildListPreferences();
		return result;
	}

	/**
	 * With setDefault, only the default name is stored and nothing is extracted. Otherwise it acts
	 * only when the stored name is the classic skin, which is also the fallback when no name is
	 * stored. It then re-extracts that zip synchronously on the calling thread and reloads.
	 */
	public static void checkDefaultSkin(Activity activity, boolean setDefault) {
		if (setDefault) {
			setSkin(activity, activity.getString(R.string.skinname_default));
			return;
		}
		final String defaultSkin = activity
				.getString(R.string.skinname_classic);
		final String skinName = getPrefs(activity).getString(
				SkinPrefsFragment.SKIN_DEFAULT, defaultSkin);

		if (!skinName.equals(defaultSkin)) {
			return;
		}

		// Never null here, because skinName equals the classic display name and CLASSIC carries
		// that string.
		EmbeddedSkins skin = getEmbeddedSkin(activity, skinName);

		final String destinationFolderName = getSkinPrivateFolderName(activity);
		if (destinationFolderName == null) {
			return;
		}

		File destDir = new File(destinationFolderName);
		// The old folder is emptied first so files from a previous skin do not stay next to the
		// new one.
		ToolsSkin.deleteDirectory(destDir);
		final boolean result = ToolsSkin.unzip(activity, skin.getFileName(),
				destinationFolderName);
		if (result) {
			setSkin(activity, skinName);
			CustomSkinSetter.reload(activity, true);
		}
	}

	/**
	 * Stores the new name before extraction starts, so the stored name changes even when
	 * extraction later fails. Extraction failures only show a toast; the return value is already
	 * true.
	 */
	public static boolean applySkin(Activity activity, String skinName) {
		final Context context = activity.getApplicationContext();
		final String srcFolderName = getSkinUserFolderName();
		final String destinationFolderName = getSkinPrivateFolderName(activity);
		if ((srcFolderName == null) || (destinationFolderName == null)) {
			Toast.makeText(context, R.string.unzip_error, Toast.LENGTH_SHORT)
					.show();
			return false;
		}
		// The user folder path ends in "/", so "Blue" resolves to ".../zenday/skins/Blue.zip".
		final String srcFullZipName = srcFolderName + skinName + ".zip";

		final boolean isDefaultSkin = skinName.equals(activity
				.getString(R.string.skinname_default));

		EmbeddedSkins skin = getEmbeddedSkin(activity, skinName);
		final boolean isEmbeddedSkin = (skin != null);
		final EmbeddedSkins embeddedSkin = skin;
		setSkin(context, skinName);
		final ProgressDialog progressDialog = ProgressDialog
				.show(activity,
						"",
						activity.getResources().getString(
								R.string.applying_skin), true);
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				File destDir = new File(destinationFolderName);
				ToolsSkin.deleteDirectory(destDir);
				final boolean result;
				// The default skin needs no files: the folder is emptied and the result counts as
				// success.
				if (isDefaultSkin) {
					result = true;
				} else if (isEmbeddedSkin) {
					result = ToolsSkin.unzip(context,
							embeddedSkin.getFileName(), destinationFolderName);
				} else if (new File(srcFullZipName).isFile()) {
					result = ToolsSkin.unzip(srcFullZipName,
							destinationFolderName);
				} else {
					result = false;
				}
				// The toast, the dialog and the reload are handled on the UI thread after
				// extraction ends. The skin is reloaded whether or not extraction succeeded.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (!result) {
							Toast.makeText(context, R.string.unzip_error,
									Toast.LENGTH_SHORT).show();
						}
						dismissAlertDialog(progressDialog);
						CustomSkinSetter.reload(context, true);
					}
				});
			}
		});
		thread.setName("SkinPrefsFragment.applySkin");
		thread.start();

		// Reset user wallpaper
		setUserWallpaper(activity, null);
		return true;
	}

	private String[] getPathInformation(File file) {
		String fName = file.getName();
		// The file must be a regular file whose name ends in ".zip". The name minus its last four
		// characters becomes the theme name, so "Blue.zip" gives "Blue".
		if (!fName.endsWith(".zip") || !file.isFile()) {
			return null;
		}
		String themeName = fName.substring(0, fName.length() - 4);
		return new String[] { themeName, fName };
	}

	public static String getSkinUserFolderName() {
		// Skins placed by the user live under the external storage root; null when no such
		// directory is returned.
		File storageDirectory = Environment.getExternalStorageDirectory();
		if (storageDirectory != null) {
			String path = storageDirectory.getPath();
			return path + "/zenday/skins/";
		}
		return null;
	}

	public static String getSkinPrivateFolderName(Context context) {
		// getExternalFilesDir returns null when external storage is unavailable, and callers then
		// skip extraction. The trailing "/" lets callers treat the path as a folder name.
		File externalFilesDir = context.getExternalFilesDir(null);
		if (externalFilesDir != null) {
			String path = externalFilesDir.getAbsolutePath();
			return path + "/skin/";
		}
		return null;
	}

	/**
	 * Order is the default name, then embedded skins in enum order, then user zips in listFiles
	 * order. A user zip named like an embedded skin appears twice.
	 */
	private String[] getThemeList() {
		String skinFolder = getSkinUserFolderName();
		ArrayList<String> themeList = new ArrayList<String>();
		themeList.add(getString(R.string.skinname_default));
		for (EmbeddedSkins embeddedSkin : EmbeddedSkins.values()) {
			themeList.add(getString(embeddedSkin.getThemeName()));
		}
		if (skinFolder != null) {
			File file = new File(skinFolder);
			File[] listFiles = file.listFiles();

			// listFiles returns null when the folder is missing or unreadable; the built-in names
			// are still returned.
			if (listFiles == null) {
				return themeList.toArray(new String[0]);
			}

			for (int i = 0; i < listFiles.length; i++) {
				String[] pathInformation = getPathInformation(listFiles[i]);
				if (pathInformation != null) {
					String themeName = pathInformation[0];
					themeList.add(themeName);
				}
			}
		}
		return arrayListToStringTab(themeList);
	}

	private static String[] arrayListToStringTab(ArrayList<String> list) {
		String[] returnedTab = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			returnedTab[i] = list.get(i);
		}
		return returnedTab;
	}

	private void buildListPreferences() {
		String[] themeList = getThemeList();
		ListPreference listPref = (ListPreference) findPreference(SKIN_DEFAULT);
		String skin = getSkin(getActivity());
		listPref.setSummary(skin);
		// The summary always shows the stored name, but an index is selected only when that name
		// is among the listed entries.
		for (int i = 0; i < themeList.length; i++) {
			if (themeList[i].equals(skin)) {
				listPref.setValueIndex(i);
				break;
			}
		}
		listPref.setEntries(themeList);
		listPref.setEntryValues(themeList);
	}

	private static SharedPreferences getPrefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}
	
	/**
	 * commit writes synchronously, so a following read sees the value.
	 */
	public static void setString(Context context, String key, String value) {
		SharedPreferences prefs = getPrefs(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	public static String getString(Context context, String key) {
		return getPrefs(context).getString(key, "");
	}

	private static void setSkin(Context context, String skin) {
		SharedPreferences prefs = getPrefs(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(SKIN_DEFAULT, skin);
		editor.commit();
	}

	/**
	 * Falls back to the default skin name when nothing is stored, unlike checkDefaultSkin, which
	 * falls back to the classic name.
	 */
	private static String getSkin(Context context) {
		String defaultValue = context.getString(R.string.skinname_default);
		return getPrefs(context).getString(SkinPrefsFragment.SKIN_DEFAULT,
				defaultValue);
	}
	
	public static boolean isDefaultSkin(Context context) {
		String defaultValue = context.getString(R.string.skinname_default);
		String skin = getSkin(context);
		return skin.equals(defaultValue);
	}

	private static void setUserWallpaper(Context context, String wallpaperUri) {
		SharedPreferences prefs = getPrefs(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(SKIN_USER_WALLPAPER, wallpaperUri);
		editor.commit();
	}

	public static String getUserWallpaper(Context context) {
		return getPrefs(context).getString(SKIN_USER_WALLPAPER, "");
	}

	private static final int ACTIVITY_RESULT_WALLPAPER_SELECTION = 1;

	/**
	 * Keys are compared with string resources. The wallpaper picker asks only for local, openable
	 * images, and a failure to start it is swallowed. Returning true marks the click as handled.
	 */
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		if (preference.getKey().equals(
				getString(R.string.setting_skin_change_wallpaper))) {
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
			String chooseTitle = getString(R.string.choose_wallpaper_title);
			try {
				startActivityForResult(Intent.createChooser(intent, chooseTitle),
						ACTIVITY_RESULT_WALLPAPER_SELECTION);
			} catch(Exception ex) {
				// Ignored: no picker could be started
			}
			return true;
		}
		if (preference.getKey().equals(
				getString(R.string.download_skins_from_skineditor))) {
			Intent intent = new Intent(getActivity(), EditorLogin.class);
			startActivity(intent);
			return true;
		}
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == ACTIVITY_RESULT_WALLPAPER_SELECTION
				&& resultCode == Activity.RESULT_OK) {
			Uri uri = data.getData();
			String absolutePath = getRealPathFromURI(uri);
			// A null path is still stored below, which removes any earlier wallpaper setting.
			if (absolutePath == null) {
				String text = getString(R.string.cant_find_wallpaper);
				Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
			}
			setUserWallpaper(getActivity(), absolutePath);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private String getRealPathFromURI(Uri uri) {
		String[] columns = { MediaStore.Images.Media.DATA };
		ContentResolver contentResolver = getActivity()
				.getContentResolver();
		// The file path is read from the MediaStore DATA column. The method returns null when
		// there is no cursor, no row or no DATA column.
		Cursor cursor = contentResolver.query(uri, columns, null, null, null);
		if (cursor != null) {
			// Only the first row is read, and the cursor is closed on each path that has one.
			if (cursor.moveToFirst()) {
				int columnIndex = cursor
						.getColumnIndex(MediaStore.Images.Media.DATA);
				String path = columnIndex >= 0 ? cursor.getString(columnIndex)
						: null;
				cursor.close();
				return path;
			}
			cursor.close();
		}
		return null;
	}
}
