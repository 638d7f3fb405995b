/*
 * Contract for handing over a View and setting a boolean has-ad flag.
 */
package com.ellavel.ad;

import android.view.View;

public interface AdAdapter {
	public void setAdview(View v);
	public void setHasAd(boolean b);
}
