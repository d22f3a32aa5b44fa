/*
 * Counts screen taps in repeating 15-second windows, turns each window's count into breaths per
 * minute, and sorts it into a green, blue or red zone with a matching canvas color, sound and
 * running percentage per zone. onCreate wires the views and sounds, then calls doTask once, and
 * each doTask schedules the next one through Timer15sHandler, so the evaluation loop keeps itself
 * going. onTouch and doTask share tapCount: taps add to it and each evaluation reads and clears
 * it. The lifecycle callbacks only flip isPaused, which makes doTask skip evaluation but keep
 * rescheduling. Menu items switch the sound and the zone cutoffs, and an interstitial ad is shown
 * after ten seconds if it has loaded.
 */
package net.ixredor.BreathBiofeedback;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.mwidxae.mkzbrxc28456.Prm;

public class BreathBiofeedback extends Activity 
									implements OnTouchListener {
	
	/**
	 * One handler drives the evaluation loop; it is created on the activity's thread, so doTask
	 * and onTouch never run at the same time.
	 */
	private Timer15sHandler m15secHandler = new Timer15sHandler();
		
	private int screenWidth;
	/**
	 * Taps since the last evaluation; every non-paused doTask resets it to 0.
	 */
	private int tapCount = 0;
	private int bpm = 0;
	/**
	 * Number of evaluated windows per zone; windows with no taps are not counted, so totalCo is at
	 * least 1 whenever percentages are computed.
	 */
	private int totalCo = 0;
	private int redCo = 0;
	private int blueCo = 0; 
	private int greenCo = 0;
	private int redCoP = 0;
	private int blueCoP; 
	private int greenCoP; 
	private boolean isPaused=false;
	private boolean isSoundOn = true;
	private float frequency = 0.0f;
	private int challengeLevel = 1;
	/**
	 * Zone limits in breaths per minute: below cutoffHi is green, up to cutoffMid is blue and
	 * above it is red; Normal mode uses 6 and 10, Easy mode 9 and 16.
	 */
	private int cutoffHi = 6;
	private int cutoffMid = 10;
	
   /* Layout Views */
	private TextView tRed;
	private TextView tBlue;
	private TextView tGreen;
	private TextView tBpm;
	private TextView tTapCount;
	private TextView tSoundStatus;
	private TextView tMode;
	
	private MenuItem miSoundOn;
	private MenuItem miSoundOff;
	private MenuItem miEasy;
	private MenuItem miNormal;
	private MyCanvas mycanvas;
	private Vibrator vibrator;
	private AudioClip audioLow;
	private AudioClip audioMedium;
	private AudioClip audioHigh;
	
    int globalKeyCode=0;
    KeyEvent globalKeyEvent;
    /**
     * Counts consecutive YES answers in the exit dialog, and a NO answer resets it.
     */
    int exitCount=0;

    Prm prm;
	
	/* Admob ads interstitial ad */
	InterstitialAd interstitial;
	AdRequest interstitialAdRequest;
	Handler handler;
	
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
        	      WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        	      WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Kept for the exit dialog, which calls runAppWall on it after the first YES.
        prm = new Prm(this, null, false);
        setContentView(R.layout.main);
        
		RelativeLayout rl = findViewById(R.id.rLayout);
		rl.setOnTouchListener(this);

		audioLow = new AudioClip(getBaseContext(), R.raw.low);
		audioMedium = new AudioClip(getBaseContext(), R.raw.medium);
		audioHigh = new AudioClip(getBaseContext(), R.raw.high);
		
		Display display = getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();

		mycanvas = findViewById(R.id.mycanvas);
		// Centers a 320x300 graph horizontally: on a 720-pixel-wide screen the left edge is (720 -
		// 320) / 2 = 200.
		mycanvas.setSize((screenWidth - 320) / 2, 0, 320, 300);
		// Colors are ARGB, and the 0x88 alpha keeps this first blue fill semi-transparent.
		mycanvas.setBackColor(0x880000FF);

		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

		tRed = findViewById(R.id.tRed);
		tBlue = findViewById(R.id.tBlue);
		tGreen = findViewById(R.id.tGreen);
		tBpm = findViewById(R.id.tBpm);
		tTapCount = findViewById(R.id.tTapCount);
		tSoundStatus = findViewById(R.id.tSoundStatus);
		tMode = findViewById(R.id.tMode);
		
		miSoundOn = (MenuItem) findViewById(R.id.miSoundOn);
		miSoundOff = (MenuItem) findViewById(R.id.miSoundOff);
		miEasy = (MenuItem) findViewById(R.id.miEasy);
		miNormal = (MenuItem) findViewById(R.id.miNormal);
		
		/* Run the first evaluation, which starts the 15 seconds timer */
		doTask();

		interstitial = new InterstitialAd(BreathBiofeedback.this);
		// Insert the Ad Unit ID
		interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		interstitialAdRequest = new AdRequest.Builder().build();
		interstitial.loadAd(interstitialAdRequest);
		
		handler = new Handler();
		// The ad appears only if it finished loading within these 10 seconds; the runnable is
		// never posted again.
		handler.postDelayed(showInterstitial, 10000);
    }

	@SuppressWarnings("deprecation")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// A tap counts only when the finger lifts, so a press-and-hold or a drag still adds one;
		// returning true consumes ACTION_DOWN so the later ACTION_UP reaches this listener.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// Increase the tap count
			vibrator.vibrate(50);

			tapCount++;
			tTapCount.setText("Tap Count: " + tapCount);
		}
		return true;
	}

	/**
	 * Shows the interstitial ad.
	 */
	private Runnable showInterstitial = new Runnable() {
		public void run() {
			// Fire the interstitial add after 10 seconds of the start of the program
			if(interstitial.isLoaded()) {
				interstitial.show();
			}
		}
	};
	
	/**
	 * bpm is taps times 4 because four 15-second windows make a minute. In Normal mode, 1 tap
	 * gives 4 bpm (green, below 6), 2 taps give 8 (blue, up to 10) and 3 taps give 12 (red). The
	 * first call from onCreate sees 0 taps and takes the no-tap branch.
	 */
	private void doTask() { // Evaluate the taps of the last 15 seconds
		// While paused no evaluation happens and tapCount is kept, so taps made meanwhile are
		// added to the first window after resuming.
		if (isPaused) {
			m15secHandler.sleep(15000); //  Start another 15 seconds timer
		} else {
			tTapCount.setText("Tap Count: " + tapCount);
			bpm = tapCount * 4;
			tBpm.setText("" + bpm);

			tapCount = 0;
			if (bpm < cutoffHi && bpm > 0) { // Green zone
				greenCo++;
				mycanvas.setBackColor(0x6600FF00);
				if (isSoundOn) {
					audioHigh.play();
				}
				tTapCount.setText("Tap Count: 0");
			} else if (bpm <= cutoffMid && bpm > 0) { // Blue zone
				blueCo++;
				mycanvas.setBackColor(0x660000FF);
				if (isSoundOn) {
					audioMedium.play();
				}
				tTapCount.setText("Tap Count: 0");
			} else if (bpm > cutoffMid && bpm > 0) { // Red zone
				redCo++;
				mycanvas.setBackColor(0x66FF0000);
				if (isSoundOn) {
					audioLow.play();
				}
				tTapCount.setText("Tap Count: 0");
			} else {
				// With zero taps no zone counter changes, the graph goes flat through frequency 0,
				// and the method returns before the percentages, whose total can still be 0 at
				// this point.
				mycanvas.setBackColor(0x88FFFFFF);
				m15secHandler.sleep(15000); // Start another 15 seconds timer
				mycanvas.setFrequency(0.0f);
				tTapCount.setText("Tap Count: 0");
				return;
			}
			totalCo = greenCo + blueCo + redCo;
			// Integer division truncates, so green takes the remainder and the three values shown
			// always sum to 100: with one window in each zone, red and blue are 33 and green is
			// 34.
			redCoP = (redCo * 100) / totalCo;
			blueCoP = (blueCo * 100) / totalCo;
			greenCoP = 100 - (redCoP + blueCoP);

			if (bpm <= 0) {
				greenCoP = 0;
			}

			tRed.setText(""+redCoP);
			tBlue.setText(""+blueCoP);
			tGreen.setText(""+greenCoP);

			// bpm / 100 becomes the sine step of the graph: 8 bpm gives 0.08, about one wave every
			// 79 pixels.
			frequency = bpm / 100.0f;
			mycanvas.setFrequency(frequency);
			m15secHandler.sleep(15000); // Start another 15 seconds timer
		}
	}

	/**
	 * sleep removes any pending message 0 before queuing a new one, so repeated calls never stack
	 * and at most one evaluation is waiting.
	 */
	class Timer15sHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			doTask();
		}

		public void sleep(long delayMillis) {
			this.removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		isPaused = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Goes through onStop so that leaving the foreground also sets isPaused; the timer keeps
		// running and only skips evaluation.
		onStop();
	}

	protected void onRestart() {
		super.onRestart();
		isPaused = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clearing the flag lets the next scheduled doTask evaluate again; no timer is started
		// here because the loop keeps running while paused.
		isPaused = false;
	}

    @Override	
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Back, Search and Home all open the exit confirmation.
        if(keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_HOME){
        showExitDialog();
        }
        return false;
    }
    
	void showExitDialog(){
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
		alertBuilder.setTitle("Confirmation");
		alertBuilder.setMessage("Are you sure you want to Quit?");
		MyDialogListener mDialogListener = new MyDialogListener();
		alertBuilder.setPositiveButton("YES", mDialogListener);
		alertBuilder.setNegativeButton("NO", mDialogListener);
		AlertDialog dialog = alertBuilder.create();
		dialog.show();
	}

    public class MyDialogListener implements android.content.DialogInterface.OnClickListener{
        public void onClick(DialogInterface dialog, int which) {
            // Two YES answers are needed to quit: at exitCount 1, runAppWall is called on prm when
            // it exists, and at 2 the activity finishes.
            if(which == DialogInterface.BUTTON_POSITIVE){
                exitCount++;
                if(exitCount<2){ //show an AppWall to exit
                	if(prm!=null)prm.runAppWall();
                }else{ //Exit
                    finish();
                    onKeyDown(globalKeyCode,globalKeyEvent);
                }
            }else{
                exitCount=0; //Disable the exit flag if user presses no
            }
        }
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.mymenu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		if(item.getItemId()==R.id.miExit)
			showExitDialog();
		else if(item.getItemId()==R.id.miHelp) {
			Intent myIntent = new Intent(getBaseContext(), net.ixredor.BreathBiofeedback.HelpActivity.class);
			startActivityForResult(myIntent, 0);
		}
		else if(item.getItemId()==R.id.miSoundOff) {
			isSoundOn = false;
			tSoundStatus.setText("Sound Off");
		} else if(item.getItemId()==R.id.miSoundOn) {
			isSoundOn = true;
			tSoundStatus.setText("Sound On");
		}
		else if(item.getItemId()==R.id.miEasy) {
			// Easy mode widens the zones, so 2 taps (8 bpm) are green and 4 taps (16 bpm) are
			// still blue; the change applies from the next evaluation.
			cutoffHi=9;
			cutoffMid = 16; 
			tMode.setText("Easy Mode");
		}
		else if(item.getItemId()==R.id.miNormal) {
			cutoffHi=6;
			cutoffMid = 10; 
			tMode.setText("Normal Mode");
		}
		return true;
	}
    
	@Override
	public void onDestroy(){
		super.onDestroy();
		// Drops the pending evaluation and ad callback so neither runs after destruction, then
		// frees the three sound clips.
		m15secHandler.removeMessages(0);
		handler.removeCallbacks(showInterstitial);
		audioLow.release();
		audioMedium.release();
		audioHigh.release();
	}
}
