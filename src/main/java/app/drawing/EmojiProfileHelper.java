/*
 * Groups unrelated helpers that share no state. They build a one-segment Path, delete text around
 * the caret together with any emoji spans it touches, summarize a ListPreference, read package
 * signatures and log profile-install results. Code in this class never reads or writes the static
 * instance field.
 */
package app.drawing;

import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Path;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.util.Log;

import androidx.emoji2.text.EmojiSpan;
import androidx.preference.ListPreference;
import androidx.preference.Preference;

import app.prefs.SummarySource;
import app.profile.InstallDiagnostics;
import app.text.BatchEditConnection;

public class EmojiProfileHelper implements InstallDiagnostics, SummarySource {
    public static EmojiProfileHelper instance;

    /**
     * Returns a new Path with a single segment from the start point to the end point.
     */
    public static Path createLine(float startX, float startY, float endX, float endY) {
        Path path = new Path();
        path.moveTo(startX, startY);
        path.lineTo(endX, endY);
        return path;
    }

    /**
     * Deletes the text around a collapsed caret, widened to cover every EmojiSpan it touches, and
     * returns true. It deletes nothing and returns false when the editable is null, a length is
     * negative, there is a selection or no caret, or no EmojiSpan lies in the range. In code-point
     * mode it also returns false when a surrogate pair is broken. With inCodePoints the lengths
     * count code points; otherwise they count chars.
     */
    public static boolean deleteEmojiSpans(BatchEditConnection connection, Editable editable, int beforeLength, int afterLength, boolean inCodePoints) {
        if (editable != null && beforeLength >= 0 && afterLength >= 0) {
            int selectionStart = Selection.getSelectionStart(editable);
            int selectionEnd = Selection.getSelectionEnd(editable);
            if (selectionStart != -1 && selectionEnd != -1 && selectionStart == selectionEnd) {
                int end;
                if (inCodePoints) {
                    // walk back by code points, -1 on a broken surrogate pair
                    int remaining = Math.max(beforeLength, 0);
                    int length = editable.length();
                    findStart: {
                        // Example: in "a😀b" with the caret at 3 and one code point to remove,
                        // index 2 is a low surrogate and index 1 its high half, so the pair counts
                        // once and the start becomes 1.
                        if (selectionStart >= 0 && length >= selectionStart && remaining >= 0) {
                            invalidStart: while (true) {
                                boolean pendingLowSurrogate = false;
                                while (true) {
                                    if (remaining == 0) {
                                        break findStart;
                                    }
                                    // Running past the start of the text counts as done, clamped
                                    // to 0, only when no low surrogate is waiting for its high
                                    // half.
                                    if (--selectionStart < 0) {
                                        if (pendingLowSurrogate) {
                                            break invalidStart;
                                        }
                                        selectionStart = 0;
                                        break findStart;
                                    }
                                    char charAt = editable.charAt(selectionStart);
                                    if (pendingLowSurrogate) {
                                        if (!Character.isHighSurrogate(charAt)) {
                                            break invalidStart;
                                        }
                                        remaining--;
                                        break;
                                    }
                                    if (!Character.isSurrogate(charAt)) {
                                        remaining--;
                                        continue;
                                    }
                                    // Walking backward, a high surrogate met before any low half
                                    // has no partner after it, so the pair is broken.
                                    if (Character.isHighSurrogate(charAt)) {
                                        break invalidStart;
                                    }
                                    pendingLowSurrogate = true;
                                }
                            }
                        }
                        // Reached only for a broken pair or a caret outside the text; -1 makes the
                        // method return false below.
                        selectionStart = -1;
                    }
                    // walk forward by code points, -1 on a broken surrogate pair
                    int remainingAfter = Math.max(afterLength, 0);
                    end = editable.length();
                    findEnd: {
                        if (selectionEnd >= 0 && end >= selectionEnd && remainingAfter >= 0) {
                            invalidEnd: while (true) {
                                boolean pendingHighSurrogate = false;
                                while (true) {
                                    if (remainingAfter == 0) {
                                        end = selectionEnd;
                                        break findEnd;
                                    }
                                    // Reaching the end of the text leaves end at the text length,
                                    // unless a high surrogate is still waiting for its low half.
                                    if (selectionEnd >= end) {
                                        if (pendingHighSurrogate) {
                                            break invalidEnd;
                                        }
                                        break findEnd;
                                    }
                                    char charAt = editable.charAt(selectionEnd);
                                    if (pendingHighSurrogate) {
                                        if (!Character.isLowSurrogate(charAt)) {
                                            break invalidEnd;
                                        }
                                        remainingAfter--;
                                        selectionEnd++;
                                        break;
                                    }
                                    if (!Character.isSurrogate(charAt)) {
                                        remainingAfter--;
                                        selectionEnd++;
                                        continue;
                                    }
                                    if (Character.isLowSurrogate(charAt)) {
                                        break invalidEnd;
                                    }
                                    // A high surrogate is stepped over but only counted once its
                                    // low half follows.
                                    selectionEnd++;
                                    pendingHighSurrogate = true;
                                }
                            }
                        }
                        end = -1;
                    }
                    if (selectionStart == -1 || end == -1) {
                        return false;
                    }
                } else {
                    // Char mode only clamps to the text bounds: caret 2 with beforeLength 5 gives
                    // start 0.
                    selectionStart = Math.max(selectionStart - beforeLength, 0);
                    end = Math.min(selectionEnd + afterLength, editable.length());
                }
                // getSpans returns spans that overlap the range. The loop stretches the range to
                // each span's full extent, so a touched emoji is removed whole.
                EmojiSpan[] spans = editable.getSpans(selectionStart, end, EmojiSpan.class);
                if (spans != null && spans.length > 0) {
                    for (EmojiSpan span : spans) {
                        int spanStart = editable.getSpanStart(span);
                        int spanEnd = editable.getSpanEnd(span);
                        selectionStart = Math.min(spanStart, selectionStart);
                        end = Math.max(spanEnd, end);
                    }
                    // The clamps keep both bounds inside the text before the delete.
                    int deleteStart = Math.max(selectionStart, 0);
                    int deleteEnd = Math.min(end, editable.length());
                    // Wrapping the delete in a batch edit makes the connection treat it as one
                    // change.
                    connection.beginBatchEdit();
                    editable.delete(deleteStart, deleteEnd);
                    connection.endBatchEdit();
                    return true;
                }
            }
        }
        return false;
    }

    @Override // app.prefs.SummarySource
    public CharSequence getSummary(Preference preference) {
        ListPreference listPreference = (ListPreference) preference;
        int index = listPreference.findIndexOfValue(listPreference.mValue);
        CharSequence[] entries;
        CharSequence entry;
        if (index >= 0 && (entries = listPreference.mEntries) != null) {
            entry = entries[index];
        } else {
            entry = null;
        }
        if (TextUtils.isEmpty(entry)) {
            return listPreference.mContext.getString(2131886366);
        }
        int valueIndex = listPreference.findIndexOfValue(listPreference.mValue);
        CharSequence[] currentEntries = listPreference.mEntries;
        if (valueIndex < 0 || currentEntries == null) {
            return null;
        }
        return currentEntries[valueIndex];
    }

    public Signature[] getSignatures(PackageManager packageManager, String packageName) throws PackageManager.NameNotFoundException {
        // 64 is PackageManager.GET_SIGNATURES, which fills the signatures field. A missing package
        // throws NameNotFoundException.
        return packageManager.getPackageInfo(packageName, 64).signatures;
    }

    @Override // app.profile.InstallDiagnostics
    public void onDiagnosticProfileCompressed() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
    }

    @Override // app.profile.InstallDiagnostics
    public void onResultCode(int code, Object data) {
        String message;
        if (code == 1) {
            message = "RESULT_INSTALL_SUCCESS";
        } else if (code == 2) {
            message = "RESULT_ALREADY_INSTALLED";
        } else if (code == 3) {
            message = "RESULT_UNSUPPORTED_ART_VERSION";
        } else if (code == 4) {
            message = "RESULT_NOT_WRITABLE";
        } else if (code == 5) {
            message = "RESULT_DESIRED_FORMAT_UNSUPPORTED";
        } else if (code == 6) {
            message = "RESULT_BASELINE_PROFILE_NOT_FOUND";
        } else if (code == 7) {
            message = "RESULT_IO_EXCEPTION";
        } else if (code == 8) {
            message = "RESULT_PARSE_EXCEPTION";
        } else if (code == 10) {
            message = "RESULT_INSTALL_SKIP_FILE_SUCCESS";
        } else if (code != 11) {
            message = "";
        } else {
            message = "RESULT_DELETE_SKIP_FILE_SUCCESS";
        }
        if (code != 6 && code != 7 && code != 8) {
            Log.d("ProfileInstaller", message);
        } else {
            Log.e("ProfileInstaller", message, (Throwable) data);
        }
    }
}
