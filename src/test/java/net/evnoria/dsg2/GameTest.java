/*
 * Drives one game per test through the real activity, view and thread. The test calls doFrame
 * itself with fixed 1/60 s steps instead of starting the thread, so results do not depend on
 * timing. Touches are placed relative to the piece's anchor and stick angle, then sent through
 * dispatchTouchEvent at twice the field coordinates. Sounds are seen through a shadow SoundPool,
 * vibration through Robolectric's Vibrator shadow, and posted scores through the lines HeyzapLib
 * logs.
 */
package net.evnoria.dsg2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.media.SoundPool;
import android.os.Vibrator;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The game as GameActivity joins it: frames and touches go through LunarView and LunarThread to
 * DinSorGod. The surface is 640x960, so every touch is also scaled to the 320x480 field.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameTest.ShadowStreams.class)
public class GameTest {

   /** Records each stream that SoundPool plays as {loop, rate, stopped}; stream ids count from 1. */
   @Implements(SoundPool.class)
   public static class ShadowStreams extends ShadowSoundPool {
      static final List<float[]> sStreams = new ArrayList<>();

      @Implementation
      protected int play(int soundID, float leftVolume, float rightVolume, int priority, int loop, float rate) {
         sStreams.add(new float[] {loop, rate, 0});
         // The returned id is the list's new size, so the first play gets 1 and its record sits at
         // index 0.
         return sStreams.size();
      }

      @Implementation
      protected void setRate(int streamID, float rate) {
         sStreams.get(streamID - 1)[1] = rate;
      }

      @Implementation
      protected void stop(int streamID) {
         sStreams.get(streamID - 1)[2] = 1;
      }
   }

   private GameActivity mActivity;
   private LunarView mView;
   private LunarThread mThread;
   private DinSorGod mDinsor;
   private SharedPreferences mPrefs;

   @Before
   public void start() {
      mActivity = Robolectric.setupActivity(GameActivity.class);
      mView = mActivity.findViewById(R.id.lunar);
      mThread = mView.getThread();
      mDinsor = mThread.mDinSorGod;
      mPrefs = mThread.mSharedPreferences;
      mView.surfaceChanged(mView.getHolder(), PixelFormat.RGBA_8888, 640, 960);
      // Thirty frames, half a second in all, let the first throw start moving before each test
      // acts.
      frames(30);
   }

   private void frames(int count) {
      for(int i = 0; i < count; i++)
         mThread.doFrame(1 / 60.0);
   }

   private float field(String name) throws Exception {
      // Reads a private float field of DinSorGod by name, such as the stick angle or the throw
      // time.
      Field f = DinSorGod.class.getDeclaredField(name);
      f.setAccessible(true);
      return f.getFloat(mDinsor);
   }

   // A touch at a point of the field, given along and across the stick's axis from the anchor.
   private void touch(int action, float along, float across) throws Exception {
      // mAngle is in degrees; along follows (sin, cos) of it and across runs at right angles, so
      // with angle 0, along -58 is 58 units above the anchor.
      double angle = Math.toRadians(field("mAngle"));
      float x = (float) (mDinsor.mPlaiX + along * Math.sin(angle) + across * Math.cos(angle));
      float y = (float) (mDinsor.mPlaiY + along * Math.cos(angle) - across * Math.sin(angle));
      // Doubled because the surface set in start is 640x960, twice the field; the thread halves it
      // back.
      mView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x * 2, y * 2, 0));
   }

   // Touches the anchor, drags by along and across, and runs one frame.
   private void drag(float along, float across) throws Exception {
      // The down press is always on the anchor itself, so the move sets how far and which way the
      // stick is pushed.
      touch(MotionEvent.ACTION_DOWN, 0, 0);
      touch(MotionEvent.ACTION_MOVE, along, across);
      // One frame runs after the move, because the tests check state only after it.
      frames(1);
   }

   private float[] stream(SoundStream stream) {
      return ShadowStreams.sStreams.get(stream.mStreamId - 1);
   }

   private long vibrated() {
      // Milliseconds recorded by Robolectric's Vibrator shadow for the vibrate call.
      return shadowOf((Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds();
   }

   private List<String> heyzap() {
      List<String> messages = new ArrayList<>();
      for(ShadowLog.LogItem item : ShadowLog.getLogsForTag("HeyzapLib"))
         messages.add(item.msg);
      return messages;
   }

   @Test
   public void theGameStartsWithAThrow() {
      assertEquals(LunarThread.STATE_RUNNING, mThread.mMode);
      assertEquals(DinSorGod.STATE_DSG_THROWING, mDinsor.getDinsorState());
   }

   @Test
   public void aThrowFliesTurningAcrossTheFieldAndTheNextFollows() throws Exception {
      int x = mDinsor.mPlaiX, y = mDinsor.mPlaiY;
      float angle = field("mAngle");
      frames(60);
      assertTrue(x != mDinsor.mPlaiX || y != mDinsor.mPlaiY);
      assertNotEquals(angle, field("mAngle"), 0);

      float elapsed = field("mThrowElapsed");
      // Steps frame by frame until mThrowElapsed drops, which marks a new throw; 1200 frames, 20
      // s, bounds the search.
      for(int i = 0; i < 1200 && field("mThrowElapsed") >= elapsed; i++)
      {
         elapsed = field("mThrowElapsed");
         frames(1);
      }
      assertTrue(field("mThrowElapsed") < elapsed);
      assertTrue(mDinsor.mPlaiX == 0 || mDinsor.mPlaiX == 320 || mDinsor.mPlaiY == 0 || mDinsor.mPlaiY == 480);
      assertEquals(DinSorGod.STATE_DSG_THROWING, mDinsor.getDinsorState());
   }

   @Test
   public void pushingTheStickInScoresAndTheNextThrowFollows() throws Exception {
      // Pushed in to 10 it has not scored; the next touch slides on from there.
      drag(-50, 0);
      touch(MotionEvent.ACTION_UP, 0, 0);
      assertEquals(DinSorGod.STATE_DSG_THROWING, mDinsor.getDinsorState());
      drag(-7, 0);
      assertEquals(DinSorGod.STATE_DSG_SCORE, mDinsor.getDinsorState());
      assertEquals(1, LunarThread.mCurrentScore);
      assertEquals(1, mPrefs.getInt("key_current_score", 0));
      // 90 frames, 1.5 s, is enough for the score to pass and a new throw to begin.
      frames(90);
      assertEquals(DinSorGod.STATE_DSG_THROWING, mDinsor.getDinsorState());
   }

   @Test
   public void draggingOffTheStickBreaksItRaisesTheBestAndEndsTheGame() throws Exception {
      // A full push in scores 1 point, so the break after the next throw has a best of 1 to store.
      drag(-58, 0);
      frames(90);
      drag(0, 40);
      assertEquals(DinSorGod.STATE_DSG_HUK, mDinsor.getDinsorState());
      assertEquals(1, mPrefs.getInt("key_local_highscore", 0));
      frames(90);
      assertEquals(LunarThread.STATE_GAMEOVER, mThread.mMode);
   }

   @Test
   public void aBreakBelowTheBestKeepsIt() throws Exception {
      mPrefs.edit().putInt("key_local_highscore", 5).commit();
      drag(0, 40);
      assertEquals(5, mPrefs.getInt("key_local_highscore", 0));
      assertEquals(5, LunarThread.mLocalHighScore);
   }

   @Test
   public void aTapAfterTheGameIsOverStartsANewGame() throws Exception {
      // Set directly since the field is static; newGame must put it back to 0.
      LunarThread.mCurrentScore = 3;
      drag(0, 40);
      touch(MotionEvent.ACTION_UP, 0, 40);
      frames(90);
      // The first down press after game over only restarts the game; it is not passed to DinSorGod
      // as a touch.
      touch(MotionEvent.ACTION_DOWN, 0, 0);
      assertEquals(LunarThread.STATE_RUNNING, mThread.mMode);
      assertEquals(0, LunarThread.mCurrentScore);
      assertEquals(DinSorGod.STATE_DSG_THROWING, mDinsor.getDinsorState());
   }

   @Test
   public void aTouchFromOffTheStickBreaksItOnlyWhenItReachesTheStick() throws Exception {
      // Starts 60 units across and moves to 50: still off the stick, so nothing breaks; moving
      // onto the axis then breaks it.
      touch(MotionEvent.ACTION_DOWN, 0, 60);
      touch(MotionEvent.ACTION_MOVE, 0, 50);
      frames(1);
      assertEquals(DinSorGod.STATE_DSG_THROWING, mDinsor.getDinsorState());
      touch(MotionEvent.ACTION_MOVE, 0, 0);
      frames(1);
      assertEquals(DinSorGod.STATE_DSG_HUK, mDinsor.getDinsorState());
   }

   @Test
   public void touchesScaleFromTheSurfaceToTheField() throws Exception {
      // 480x960 gives scale factors of 1.5 and 2, so the touch at (150, 200) maps to (100, 100).
      mView.surfaceChanged(mView.getHolder(), PixelFormat.RGBA_8888, 480, 960);
      mView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1.5f * 100, 2f * 100, 0));
      assertEquals(100, field("mTouchStartX"), 0.01);
      assertEquals(100, field("mTouchStartY"), 0.01);
   }

   @Test
   public void aTouchOnTheStickLoopsTheSlideSoundUntilLifted() throws Exception {
      touch(MotionEvent.ACTION_DOWN, 0, 0);
      float[] laak = stream(mThread.mStreamLaak);
      assertEquals(-1, laak[0], 0);
      // The slide plays at one of three rates: 1, 1.1 or 1.2.
      assertTrue(laak[1] == 1f || laak[1] == 1.1f || laak[1] == 1.2f);
      assertEquals(0, laak[2], 0);
      touch(MotionEvent.ACTION_UP, 0, 0);
      assertEquals(1, laak[2], 0);
   }

   @Test
   public void aScoreStopsTheSlideAndPlaysTheScoreSound() throws Exception {
      drag(-58, 0);
      assertEquals(1, stream(mThread.mStreamLaak)[2], 0);
      float[] score = stream(mThread.mStreamScore);
      assertEquals(0, score[0], 0);
      assertTrue(score[1] >= 0.8f && score[1] <= 1.2f);
   }

   @Test
   public void aBreakStopsTheSlidePlaysTheBreakSoundAndVibrates() throws Exception {
      drag(0, 40);
      assertEquals(1, stream(mThread.mStreamLaak)[2], 0);
      assertEquals(0, stream(mThread.mStreamHuk)[0], 0);
      // Null because no score has happened in this game, so no score stream was made.
      assertNull(mThread.mStreamScore);
      assertEquals(100, vibrated());
   }

   @Test
   public void withSoundAndVibrationOffABreakIsSilentAndStill() throws Exception {
      mThread.mIsSoundOn = false;
      mThread.mIsVibrationOn = false;
      drag(0, 40);
      assertEquals(DinSorGod.STATE_DSG_HUK, mDinsor.getDinsorState());
      // With sound off no stream is started at all, so both fields stay null.
      assertNull(mThread.mStreamLaak);
      assertNull(mThread.mStreamHuk);
      assertEquals(0, vibrated());
   }

   @Test
   public void aBreakPostsTheScoreButNeverAZero() throws Exception {
      drag(0, 40);
      // The first break comes at a score of 0, and nothing is posted.
      assertEquals(0, heyzap().size());
      touch(MotionEvent.ACTION_UP, 0, 40);
      frames(90);
      touch(MotionEvent.ACTION_DOWN, 0, 0);
      LunarThread.mCurrentScore = 7;
      drag(0, 40);
      // The score arrives as the text 7.0, with its display text and a level id.
      assertEquals(List.of("submitScore 7.0 \"7 points\" level RXC"), heyzap());
   }

   @Test
   public void reachingTenAndTwentyUnlocksAchievements() throws Exception {
      // The first unlock depends on the day of the week; Calendar's DAY_OF_WEEK is 1 for Sunday,
      // so the index is that minus 1.
      String[] dayIds = {"755332", "755272", "755282", "755292", "755302", "755312", "755322"};
      LunarThread.mCurrentScore = 9;
      // Scoring from 9 reaches 10 and unlocks the day's achievement; from 19, reaching 20 unlocks
      // a fixed one.
      drag(-58, 0);
      frames(90);
      LunarThread.mCurrentScore = 19;
      drag(-58, 0);
      assertEquals(List.of(
            "unlockAchievement " + dayIds[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1],
            "unlockAchievement 755242"), heyzap());
   }
}
