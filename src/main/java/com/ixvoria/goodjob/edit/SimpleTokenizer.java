/*
 * Splits text into space-separated tokens for a MultiAutoCompleteTextView: findTokenEnd scans
 * forward to the next space, findTokenStart scans back past it, and terminateToken appends no
 * separator.
 */
package com.ixvoria.goodjob.edit;

import android.widget.MultiAutoCompleteTextView;

class SimpleTokenizer implements MultiAutoCompleteTextView.Tokenizer {

  @Override
  public int findTokenEnd(CharSequence text, int cursor) {
    int i = cursor;
    int len = text.length();

    while (i < len) {
      if (text.charAt(i) == ' ') {
        return i;
      } else {
        i++;
      }
    }

    return i;
  }

  @Override
  public int findTokenStart(CharSequence text, int cursor) {
    // A cursor at 0 or 1 gives start 0; a space just before the cursor recurses one step left, so
    // "ab  " with cursor 4 still yields 0.
    int i = cursor - 1;
    if (i <= 0) {
      return 0;
    }
    char c = text.charAt(i);
    if (c == ' ') {
      return findTokenStart(text, i);
    } else {
      while (i >= 0) {
        if (text.charAt(i) == ' ') {
          return i + 1;
        } else {
          i--;
        }
      }
      return 0;
    }
  }

  @Override
  public CharSequence terminateToken(CharSequence text) {
    return text;
  }
}
