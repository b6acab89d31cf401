/*
 * Loads one sound file into a shared SoundPool and keeps the id it gives. Each play starts a new
 * stream and wraps that stream's id in a SoundStream.
 */
package net.evnoria.dsg2;

import android.content.res.AssetFileDescriptor;
import android.media.SoundPool;

import java.io.IOException;

/**
 * A sound loaded into a SoundPool, which keeps its own copy of the file. Each play gives the
 * stream that plays it.
 */
public class Sound {

   private SoundPool mSoundPool;
   private int mSoundId;

   public Sound(SoundPool soundPool, AssetFileDescriptor file) throws IOException {
      mSoundPool = soundPool;
      mSoundId = soundPool.load(file, 1);
      file.close();
   }

   public SoundStream play() {
      return play(0);
   }

   // Loops until the stream is stopped.
   public SoundStream playContinuous() {
      return play(-1);
   }

   private SoundStream play(int loop) {
      // Full volume on both sides, priority 1 and normal rate; a loop of 0 plays once.
      return new SoundStream(mSoundPool, mSoundPool.play(mSoundId, 1f, 1f, 1, loop, 1f));
   }
}
