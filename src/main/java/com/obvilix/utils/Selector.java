/*
 * Builds a state-list background from three drawable resource ids: pressed, focused and default.
 */
package com.obvilix.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.StateListDrawable;

/**
 * 按钮的背景选择器
 */
public class Selector {
	private Context context;

	public Selector(Context context) {
		this.context = context;
	}

	public StateListDrawable setBackground(int normal, int pressed, int focused) {
		Resources res = context.getResources();
		StateListDrawable bg = new StateListDrawable();
		bg.addState(new int[] { android.R.attr.state_pressed }, res.getDrawable(pressed));
		bg.addState(new int[] { android.R.attr.state_focused }, res.getDrawable(focused));
		// The empty state set matches any state, so it must be added last, because
		// StateListDrawable uses the first matching entry.
		bg.addState(new int[] {}, res.getDrawable(normal));
		return bg;
	}
}
