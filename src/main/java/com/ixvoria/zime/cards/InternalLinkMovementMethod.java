package com.ixvoria.zime.cards;

import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;

/**
 * Link movement method shared by the text views holding links: a tapped link opens through its
 * own URL span.
 */
public class InternalLinkMovementMethod extends LinkMovementMethod {

	private static InternalLinkMovementMethod sInstance;

	public static MovementMethod getInstance() {
		if (sInstance == null) {
			sInstance = new InternalLinkMovementMethod();
		}
		return sInstance;
	}
}
