package com.ixvoria.display.tools;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ToolsSkin {
	/**
	 * Unzip a raw file resource
	 * @param context context
	 * @param resId resource id
	 * @param outDir the output directory where the file is unzipped
	 * @return true if success
	 */
	public static boolean unzip( Context context, int resId, String outDir ) {
		final Resources res = context.getResources();

		return unzip( res.openRawResource(resId), outDir );
	}

	/**
	 * Unzip a file on the device file system
	 * @param ZipFile path of the zip
	 */
	public static boolean unzip(String ZipFile, String outDir) {
		try {
			return unzip( new FileInputStream(ZipFile), outDir );
		} catch (FileNotFoundException e) {
			return false;
		}
	}

	/**
	 * Unzip a stream
	 */
	private static boolean unzip(InputStream file, String outDir) {
		try {
	        ZipInputStream zin;

            File outDirFolder = new File(outDir);
	        if( !outDirFolder.isDirectory() )
				outDirFolder.mkdirs();

			zin = new ZipInputStream(file);
			try {
				ZipEntry ze = null;
				while ((ze = zin.getNextEntry()) != null) {
					if (!isEntryNameInside(ze.getName()))
						return false;
					String path = outDir + ze.getName();

					if (ze.isDirectory()) {
						File unzipFile = new File(path);
						if (!unzipFile.isDirectory()) {
							unzipFile.mkdirs();
						}
					} else {
						File parentDir = new File(path).getParentFile();
						if (parentDir != null && !parentDir.isDirectory()) {
							parentDir.mkdirs();
						}
						FileOutputStream fout = new FileOutputStream(path, false);
						try {
							byte[] buffer = new byte[1024];
							int read;
							while ((read = zin.read(buffer, 0, 1024)) != -1) {
								fout.write(buffer, 0, read);
							}

							zin.closeEntry();
						} finally {
							fout.close();
						}
					}

				}
			} catch (Exception e) {
				return false;
			} finally {
				zin.close();
			}

		} catch (Exception e) {
			Log.e("Tools.unzip", "Unzip exception", e);
			return false;
		}

		return true;
	}

	/**
	 * Check that a zip entry name has no parent directory component
	 */
	private static boolean isEntryNameInside(String name) {
		for (String part : name.split("[/\\\\]")) {
			if (part.equals(".."))
				return false;
		}
		return true;
	}

	public static boolean deleteDirectory(File path) {
		if( path.exists() ) {
			File[] files = path.listFiles();
			if(files == null)
				return true;
			for(int i=0; i<files.length; i++) {
				if(files[i].isDirectory())
					deleteDirectory(files[i]);
				else
					files[i].delete();
			}
		}
		return( path.delete() );
	}
}
