/*
 * Starts whichever activity the manifest declares as MAIN/LAUNCHER, found through PackageManager
 * and loaded by class name, then checks that its first screen shows a zero tap count and normal
 * mode.
 */
package net.ixredor.BreathBiofeedback;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as a launcher does: the activity that the manifest declares as MAIN/LAUNCHER. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherActivityStartsAndShowsItsScreen() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// getLaunchIntentForPackage gives null when no activity is declared MAIN/LAUNCHER, and the
		// next statement then throws a NullPointerException.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher =
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		assertEquals("Tap Count: 0", ((TextView) activity.findViewById(R.id.tTapCount)).getText().toString());
		assertEquals("Normal Mode", ((TextView) activity.findViewById(R.id.tMode)).getText().toString());
	}
}
