/*
 * Displays the help_text string resource in a TextView with 20 px padding inside a ScrollView, so
 * long text can scroll, without any layout file.
 */
package net.ixredor.BreathBiofeedback;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Shows how to use the app.
 */
public class HelpActivity extends Activity {

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setPadding(20, 20, 20, 20);
		text.setText(R.string.help_text);
		ScrollView scroll = new ScrollView(this);
		scroll.addView(text);
		setContentView(scroll);
	}
}
