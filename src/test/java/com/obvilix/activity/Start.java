package com.obvilix.activity;

import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.obvilix.entity.Listitem;

import java.util.concurrent.Callable;

import org.junit.Test;

/**
 * The program's start, run by the README's start command (not by the test run): Robolectric plays the
 * phone, the launcher starts InitActivity, and what the main screen then shows is printed.
 */
public class Start extends AppTestBase {

	@Test
	public void start() throws Exception {
		Main_sd main = launch();
		final TextView temperature = (TextView) main.findViewById(R.id.w_temparature);
		// The weather arrives asynchronously, so the weather line is printed only once the
		// temperature text is non-empty.
		waitFor("the weather", new Callable<Boolean>() {
			public Boolean call() {
				return temperature.getText().length() > 0;
			}
		});
		System.out.println("== " + main.getString(R.string.app_name) + " ==");
		// getCreatedFromResId gives the resource the tab's drawable was loaded from, so the tab
		// prints as that resource's name.
		System.out.println("tab: " + main.getResources().getResourceEntryName(
				shadowOf(main.title_text.getDrawable()).getCreatedFromResId()));
		System.out.println("head picture: " + main.ca.head_view.getText() + " (" + main.ca.head_image.getTag() + ")");
		// Prints at most five rows, and fewer if the list is shorter.
		for (int i = 0; i < main.ca.la.getCount() && i < 5; i++) {
			Listitem li = (Listitem) main.ca.la.getItem(i);
			System.out.println("  " + li.title + "  " + li.u_date);
		}
		System.out.println("weather: " + ((TextView) main.findViewById(R.id.w_city)).getText() + " " + temperature.getText());
	}
}
