/*
 * Wraps a one-stream SoundPool: the constructor starts loading one raw resource, and play() sounds
 * it at full volume on both channels until release() frees the pool.
 */
package net.ixredor.BreathBiofeedback;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

/**
 * A short sound from res/raw that is played from its start each time play() is called.
 */
public class AudioClip {

	private SoundPool soundPool;
	private int soundId;

	@SuppressWarnings("deprecation")
	public AudioClip(Context context, int rawResId) {
		soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		// Loading is asynchronous, so a play() that comes before it finishes plays nothing.
		soundId = soundPool.load(context, rawResId, 1);
	}

	public void play() {
		soundPool.play(soundId, 1.0f, 1.0f, 1, 0, 1.0f);
	}

	public void release() {
		soundPool.release();
	}
}
