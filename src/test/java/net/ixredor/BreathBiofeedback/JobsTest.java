/*
 * Robolectric tests that launch BreathBiofeedback fresh before each test and drive it only through
 * touches on rLayout, options-menu items, key events and the main looper's clock. Results are read
 * from on-screen TextViews, from private fields reached by reflection, and from shadows and log
 * tags. Time moves only when pass() is called, so each test decides when the 15-second windows and
 * other timers fire.
 */
package net.ixredor.BreathBiofeedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.SoundPool;
import android.os.Looper;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** Each job of the app, driven through the launched activity as a person would. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {

	/**
	 * Exact mBackColor values that boxColour() is compared with, so any change to the app's
	 * colours must be made here too.
	 */
	private static final int GREEN = 0x6600FF00, BLUE = 0x660000FF, RED = 0x66FF0000, WHITE = 0x88FFFFFF;

	private ActivityController<BreathBiofeedback> controller;
	private BreathBiofeedback activity;

	@Before
	public void launch() {
		// setup() runs create, start, resume and visible, so the time each test passes counts from
		// here.
		controller = Robolectric.buildActivity(BreathBiofeedback.class).setup();
		activity = controller.get();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private void touch(int action) {
		activity.findViewById(R.id.rLayout).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 400, 0));
	}

	private void pass(long millis) {
		// Advances the main looper's simulated clock and runs every task that falls due in that
		// span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Taps the given number of times, then lets the 15-second window close. */
	private void window(int taps) {
		for (int i = 0; i < taps; i++) {
			touch(MotionEvent.ACTION_DOWN);
			touch(MotionEvent.ACTION_UP);
		}
		// 15000 ms is the window length these tests assume, so one window closes here.
		pass(15000);
	}

	private void menu(int id) {
		assertTrue(activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, id, 0));
	}

	private static Object field(Object owner, String name) throws ReflectiveOperationException {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	private boolean played(String clip, int rawId) throws ReflectiveOperationException {
		// Two reflective hops: the named AudioClip field, then its SoundPool, whose shadow records
		// which resources were played.
		return shadowOf((SoundPool) field(field(activity, clip), "soundPool")).wasResourcePlayed(rawId);
	}

	private int boxColour() throws ReflectiveOperationException {
		return (int) field(activity.findViewById(R.id.mycanvas), "mBackColor");
	}

	private void answerExit(int button) {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Are you sure you want to Quit?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(button).performClick();
		pass(0);
	}

	@Test
	public void tapReleaseCountsAndVibrates() {
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		touch(MotionEvent.ACTION_DOWN);
		assertEquals("Tap Count: 0", text(R.id.tTapCount));
		assertFalse(shadowOf(vibrator).isVibrating());
		touch(MotionEvent.ACTION_UP);
		assertEquals("Tap Count: 1", text(R.id.tTapCount));
		assertEquals(50, shadowOf(vibrator).getMilliseconds());
	}

	@Test
	public void everyWindowIsScoredColouredAndSounded() throws Exception {
		MyCanvas trace = activity.findViewById(R.id.mycanvas);
		window(1);
		// One tap in a 15-second window scales to 1 × 60 / 15 = 4 per minute.
		assertEquals("4", text(R.id.tBpm));
		assertEquals(GREEN, boxColour());
		assertTrue(played("audioHigh", R.raw.high));
		assertEquals("100", text(R.id.tGreen));
		pass(1000); // the trace now follows 4 a minute
		assertEquals((int) (150 + 50 * Math.sin((trace.curX - 5) * 0.04f)), (int) trace.pointsList.get(trace.pointsList.size() - 1));
		window(2);
		assertEquals("8", text(R.id.tBpm));
		assertEquals(BLUE, boxColour());
		assertTrue(played("audioMedium", R.raw.medium));
		window(3);
		assertEquals("12", text(R.id.tBpm));
		assertEquals(RED, boxColour());
		assertTrue(played("audioLow", R.raw.low));
		// The three windows each fell in a different zone, so the shares split 33/33/34 and still
		// total 100.
		assertEquals("33", text(R.id.tRed));
		assertEquals("33", text(R.id.tBlue));
		assertEquals("34", text(R.id.tGreen));
		assertTrue(trace.pointsList.size() <= 61); // 120 samples so far: the trace has restarted

		// An empty window shows 0 and white but leaves the zone shares unchanged, so it is not
		// counted as a scored window.
		window(0);
		assertEquals("0", text(R.id.tBpm));
		assertEquals(WHITE, boxColour());
		assertEquals("33", text(R.id.tRed));
		assertEquals("34", text(R.id.tGreen));
	}

	@Test
	public void soundOffSilencesTheZones() throws Exception {
		menu(R.id.miSoundOff);
		assertEquals("Sound Off", text(R.id.tSoundStatus));
		window(1);
		assertEquals("4", text(R.id.tBpm));
		assertFalse(played("audioHigh", R.raw.high));
		menu(R.id.miSoundOn);
		assertEquals("Sound On", text(R.id.tSoundStatus));
		window(1);
		assertTrue(played("audioHigh", R.raw.high));
	}

	@Test
	public void easyModeWidensTheZonesAndNormalGivesThemBack() throws Exception {
		menu(R.id.miEasy);
		assertEquals("Easy Mode", text(R.id.tMode));
		// In easy mode 2 taps (8 per minute) are green, 4 (16) blue and 5 (20) red; in normal mode
		// 8 per minute is blue.
		window(2);
		assertEquals(GREEN, boxColour());
		window(4);
		assertEquals(BLUE, boxColour());
		window(5);
		assertEquals(RED, boxColour());
		menu(R.id.miNormal);
		assertEquals("Normal Mode", text(R.id.tMode));
		window(2);
		assertEquals(BLUE, boxColour());
	}

	@Test
	public void helpOpensTheHelpText() {
		menu(R.id.miHelp);
		// Robolectric records started activities without launching them, so the recorded intent is
		// replayed into a new HelpActivity.
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		assertTrue(shadowOf(help.getWindow().getDecorView()).innerText().contains(help.getString(R.string.help_text)));
	}

	@Test
	public void exitNeedsTwoYesAnswersInARow() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		answerExit(DialogInterface.BUTTON_POSITIVE);
		// A first Yes only runs Prm.runAppWall(), which logs under the Prm tag, and leaves the
		// activity running.
		assertEquals(1, ShadowLog.getLogsForTag("Prm").size());
		assertFalse(activity.isFinishing());
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH));
		answerExit(DialogInterface.BUTTON_NEGATIVE);
		// The No before this resets the count, so this Yes again shows the app wall instead of
		// quitting.
		menu(R.id.miExit);
		answerExit(DialogInterface.BUTTON_POSITIVE);
		assertEquals(2, ShadowLog.getLogsForTag("Prm").size());
		assertFalse(activity.isFinishing());
		menu(R.id.miExit);
		// Two Yes answers with no No between them finish the activity.
		answerExit(DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
		controller.pause().stop().destroy();
		pass(0);
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime()); // no timer outlives the screen
	}

	@Test
	public void interstitialAdShowsTenSecondsAfterStart() {
		pass(9000);
		// InterstitialAd.show() logs under this tag, so no log means no ad has been shown yet.
		assertTrue(ShadowLog.getLogsForTag("InterstitialAd").isEmpty());
		pass(1000);
		assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
	}

	@Test
	public void noWindowIsScoredWhileStopped() {
		// A release alone counts a tap; 15 seconds spent stopped score nothing, and the tap is
		// scored in the first window after resuming.
		touch(MotionEvent.ACTION_UP);
		controller.pause().stop();
		pass(15000);
		assertEquals("0", text(R.id.tBpm));
		controller.restart().resume();
		pass(15000);
		assertEquals("4", text(R.id.tBpm));
	}
}
