/*
 * Gallery subclass whose only constructor takes a context.
 */
package com.obvilix.utils;

import android.content.Context;
import android.widget.Gallery;

public class MyGallery extends Gallery {

	public MyGallery(Context context) {
		super(context);
	}
}
