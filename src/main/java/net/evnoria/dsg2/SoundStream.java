/*
 * Holds the pool and the stream id that play returned, so the stream's rate can be changed or the
 * stream stopped later.
 */
package net.evnoria.dsg2;

import android.media.SoundPool;

/**
 * One playing stream of a Sound.
 */
public class SoundStream {

   private SoundPool mSoundPool;
   final int mStreamId;

   SoundStream(SoundPool soundPool, int streamId) {
      mSoundPool = soundPool;
      mStreamId = streamId;
   }

   public void setRate(float rate) {
      mSoundPool.setRate(mStreamId, rate);
   }

   public void stop() {
      mSoundPool.stop(mStreamId);
   }
}
