package app.calendar.ui;

import android.content.Context;

import app.util.AppUtils;

import java.io.File;

/**
 * Applies a built-in skin off the UI thread. The built-in skins bring no files of their own, so
 * what an earlier skin left in the skin folder is removed and the colours are read again.
 */
public final class SkinApplier implements Runnable {
    public final SkinPrefsFragment fragment;
    public final String skinDir;
    public final int skin;
    public final boolean deflt;
    public final Context context;

    public SkinApplier(SkinPrefsFragment fragment, String skinDir, int skin, boolean deflt, Context context) {
        this.fragment = fragment;
        this.skinDir = skinDir;
        this.skin = skin;
        this.deflt = deflt;
        this.context = context;
    }

    @Override
    public final void run() {
        File[] files = new File(this.skinDir).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        AppUtils.loadCssSkin(this.context, true);
    }
}
