/*
 * Null-tolerant readers over Android Bundles. Each getter first calls containsKey, which is false
 * for a null bundle, and in that case returns null or the caller's default. The boxed-result
 * getters let the two-bundle overloads try the first bundle and fall back to the second only when
 * the first yields null. toString renders a bundle's contents by copying its entries into a
 * HashMap.
 */
package com.ixvoria.lib.tasksprovider.ui.utils;

import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("rawtypes")
public class BundleUtils {

	public static String toString(Bundle bundle) {
		if (bundle != null) {
			Map map = new HashMap();
			for (String key : bundle.keySet()) {
				map.put(key, bundle.get(key));
			}
			return map.toString();
		}
		// Reached only for a null bundle; the text is whatever StringUtils.toString produces for
		// null.
		return StringUtils.toString(bundle);
	}
	
	public static Bundle getExtras(Intent intent) {
		return intent == null ? null : intent.getExtras();
	}

	public static String toString(Intent intent) {
		return toString(getExtras(intent));
	}

	public static String getString(Bundle bundle, String key) {
		return getString(bundle, key, null);
	}

	public static String getString(Bundle bundle, String key, String def) {
		// A present key mapped to null or to a non-string value still yields null here, not def.
		if (containsKey(bundle, key)) { return bundle.getString(key); }
		return def;
	}

	public static boolean containsKey(Bundle bundle, String key) {
		return (bundle != null && bundle.containsKey(key));
	}

	public static Long getLong(Bundle bundle, String key) {
		if (containsKey(bundle, key)) { return bundle.getLong(key); }
		return null;
	}

	public static Boolean getBoolean(Bundle bundle, String key) {
		if (containsKey(bundle, key)) { return bundle.getBoolean(key); }
		return null;
	}
	public static boolean getBoolean(Bundle bundle, String key, boolean def) {
		// When the key is present but holds a non-boolean value, Bundle.getBoolean returns def.
		if (containsKey(bundle, key)) { return bundle.getBoolean(key, def); }
		return def;
	}
	public static boolean isTrue(Bundle bundle, String key) {
		return getBoolean(bundle, key, false);
	}
	public static boolean isFalse(Bundle bundle, String key) {
		// Returns true when the key is absent or the bundle is null, and the stored value
		// otherwise.
		return getBoolean(bundle, key, true);
	}

	public static Integer getInt(Bundle bundle, String key) {
		if (containsKey(bundle, key)) { return bundle.getInt(key); }
		return null;
	}
	public static int getInt(Bundle bundle, String key, int def) {
		// A present key with a non-int value returns the Bundle default of 0, not def.
		if (containsKey(bundle, key)) { return bundle.getInt(key); }
		return def;
	}


	public static String getString(Bundle bundle1, Bundle bundle2, String key) {
		String s = getString(bundle1, key);
		if (s == null) {
			s = getString(bundle2, key);
		}
		return s;
	}
	public static Long getLong(Bundle bundle1, Bundle bundle2, String key) {
		Long value = getLong(bundle1, key);
		if (value == null) {
			value= getLong(bundle2, key);
		}
		return value;
	}
	public static Boolean getBoolean(Bundle bundle1, Bundle bundle2, String key) {
		Boolean value = getBoolean(bundle1, key);
		if (value == null) {
			value= getBoolean(bundle2, key);
		}
		return value;
	}
	public static boolean getBoolean(Bundle bundle1, Bundle bundle2, String key, boolean defaultValue) {
		Boolean value = getBoolean(bundle1, key);
		if (value == null) {
			value = getBoolean(bundle2, key);
		}
		if (value == null) {
			value = defaultValue;
		}
		return value;
	}

}
