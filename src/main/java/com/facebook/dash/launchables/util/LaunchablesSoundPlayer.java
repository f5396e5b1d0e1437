/*
 * Plays short sound effects from a SoundPool at a volume scaled to the notification stream's
 * setting. The constructor loads each effect's raw resource once and records its sound ID in a map
 * keyed by Effect. play looks that ID up and plays it.
 */
package com.facebook.dash.launchables.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.facebook.R;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.util.HashMap;

public class LaunchablesSoundPlayer {
  public enum Effect {
    CLICK,
  }

  /**
   * At most four effects sound at once; SoundPool stops older streams beyond that.
   */
  private static final int MAX_SOUND_STREAMS = 4;
  private final AudioManager mAudioManager;
  private final SoundPool mSoundPool;
  private final HashMap<Effect, Integer> mSoundPoolMap;

  public LaunchablesSoundPlayer(Context context, AudioManager audioManager) {
    Preconditions.checkNotNull(context);
    mAudioManager = Preconditions.checkNotNull(audioManager);
    mSoundPool = new SoundPool(MAX_SOUND_STREAMS, AudioManager.STREAM_SYSTEM, 0);
    mSoundPoolMap = Maps.newHashMap();
    mSoundPoolMap.put(Effect.CLICK, mSoundPool.load(context, R.raw.click, 1));
  }

  public void play(Effect effect, float rate) {
    // Volume is the notification level as a fraction of its maximum, used for both channels; for
    // example, level 5 of 7 gives about 0.71.
    float volume = mAudioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
    volume = volume / mAudioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
    // rate sets playback speed, which SoundPool accepts from 0.5 to 2.0.
    mSoundPool.play(mSoundPoolMap.get(effect), volume, volume, 1, 0, rate);
  }
}
