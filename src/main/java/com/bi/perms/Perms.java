/*
 * Answers whether groups of Android runtime permissions are granted. Each public check passes a
 * fixed permission array to one helper, which asks ContextCompat about every entry and fails on
 * the first one not granted. ALL_PERMISSIONS is built once, at class load, by joining the four
 * group arrays in order, so it holds six entries.
 */
package com.bi.perms;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.Arrays;

public class Perms {
    public static final String[] CALENDAR_PERMISSIONS = {
            android.Manifest.permission.READ_CALENDAR,
            android.Manifest.permission.WRITE_CALENDAR,
    };
    public static final String[] CONTACT_PERMISSIONS = {
            android.Manifest.permission.READ_CONTACTS,
    };
    public static final String[] PHONE_PERMISSIONS = {
            android.Manifest.permission.CALL_PHONE,
            android.Manifest.permission.READ_PHONE_STATE,
    };
    public static final String[] STORAGE_PERMISSIONS = {
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };
    /**
     * Joined in declaration order: calendar, contacts, phone, storage. The storage group has no
     * check of its own and is tested only through allPermissionsGranted.
     */
    public static final String[] ALL_PERMISSIONS = concat(
            CALENDAR_PERMISSIONS,
            CONTACT_PERMISSIONS,
            PHONE_PERMISSIONS,
            STORAGE_PERMISSIONS);

    public static boolean allPermissionsGranted(Context context) {
        return areGranted(context, ALL_PERMISSIONS);
    }

    public static boolean areCalendarGranted(Context context) {
        return areGranted(context, CALENDAR_PERMISSIONS);
    }

    public static boolean areContactsGranted(Context context) {
        return areGranted(context, CONTACT_PERMISSIONS);
    }

    public static boolean arePhoneGranted(Context context) {
        return areGranted(context, PHONE_PERMISSIONS);
    }

    /**
     * Sizes the result from the summed lengths, copies the first array into it, and appends each
     * later array at a running index. For lengths 2, 1, 2, 1 the later arrays land at offsets 2, 3
     * and 5.
     */
    private static String[] concat(String[]... permStrings) {
        if (permStrings.length == 0) {
            return new String[0];
        }
        int size = 0;
        for (String[] arr : permStrings) {
            size += arr.length;
        }
        String[] newArray = Arrays.copyOf(permStrings[0], size);
        for (int i = 1, index = permStrings[0].length; i < permStrings.length; ++i) {
            System.arraycopy(permStrings[i], 0, newArray, index, permStrings[i].length);
            index += permStrings[i].length;
        }
        return newArray;
    }

    /**
     * Returns true for an empty array, since the loop never runs.
     */
    private static boolean areGranted(Context context, String[] permissions) {
        for (String permission : permissions) {
            int granted = ContextCompat.checkSelfPermission(context, permission);
            if (granted != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
