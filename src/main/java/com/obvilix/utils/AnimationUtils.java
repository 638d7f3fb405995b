/*
 * Static factories for 500 ms slide animations measured in the view's own height: one moves the
 * view up from below into place, the other moves it down out of place.
 */
package com.obvilix.utils;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * 评论框的进出动画
 */
public class AnimationUtils {

	public static Animation inToBottomAnimation() {
		// Y runs from 1.0, one full height down, to 0.0.
		Animation in = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		in.setDuration(500);
		return in;
	}

	public static Animation outToBottomAnimation() {
		Animation out = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
		out.setDuration(500);
		return out;
	}
}
