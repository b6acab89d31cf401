/*
 * Runs the game loop on its own thread: run measures the seconds since the last frame, and doFrame
 * updates the DinSorGod only while the mode is STATE_RUNNING. It then draws either the field with
 * the score or the game-over text. The thread, touches and surface callbacks share mMode, the
 * canvas size and the DinSorGod, so every change to them takes the surface holder's lock. The
 * score and best are static, so all instances and the tests see one pair of values.
 */
package net.evnoria.dsg2;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.SoundPool;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * The game thread. Each frame it updates the DinSorGod while a game runs, then draws it scaled
 * from the 320x480 reference space to the surface. Touches are scaled back and handed on. Updates,
 * draws and touches hold the surface holder's lock.
 */
public class LunarThread extends Thread {

   public static final int STATE_RUNNING = 4;
   public static final int STATE_GAMEOVER = 6;

   private final float REF_CANVAS_W = 320f;
   private final float REF_CANVAS_H = 480f;
   private final long FRAME_MILLIS = 16; // about 60 frames per sec

   public static int mCurrentScore;
   public static int mLocalHighScore;

   public SharedPreferences mSharedPreferences;
   public boolean mIsSoundOn = true;
   public boolean mIsVibrationOn = true;
   public Sound mSoundLaak, mSoundHuk, mSoundScore;
   public SoundStream mStreamLaak, mStreamHuk, mStreamScore;

   private SurfaceHolder mSurfaceHolder;
   private Context mContext;
   private Paint mTextPaint;
   DinSorGod mDinSorGod;
   int mMode;
   private boolean mRun;
   private int mCanvasWidth = 320, mCanvasHeight = 480;

   public LunarThread(SurfaceHolder surfaceHolder, Context context) {
      mSurfaceHolder = surfaceHolder;
      mContext = context;
      mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
      // The best score is read once here from the default preferences; it is 0 when none has been
      // stored.
      mLocalHighScore = mSharedPreferences.getInt("key_local_highscore", 0);

      mTextPaint = new Paint();
      mTextPaint.setARGB(255, 255, 255, 255);
      mTextPaint.setTextSize(20);

      SoundPool soundPool = new SoundPool.Builder().setMaxStreams(3).build();
      AssetManager assets = context.getAssets();
      try {
         mSoundLaak = new Sound(soundPool, assets.openFd("laak.wav"));
         mSoundHuk = new Sound(soundPool, assets.openFd("huk.wav"));
         mSoundScore = new Sound(soundPool, assets.openFd("score.wav"));
      } catch (IOException e) {
         e.printStackTrace();
      }
   }

   public void setDinSorGod(DinSorGod dinSorGod) {
      mDinSorGod = dinSorGod;
   }

   /**
    * Resets the score and puts the DinSorGod back into throwing before the mode says running, all
    * under the lock, so a frame cannot see the change half done.
    */
   public void newGame() {
      synchronized (mSurfaceHolder) {
         mCurrentScore = 0;
         mDinSorGod.setDinsorState(DinSorGod.STATE_DSG_THROWING);
         mMode = STATE_RUNNING;
      }
   }

   public void setState(int mode) {
      synchronized (mSurfaceHolder) {
         mMode = mode;
      }
   }

   public void setRunning(boolean run) {
      // Not locked: run checks mRun before each frame, so clearing it ends the loop after the
      // current frame.
      mRun = run;
   }

   public void setSurfaceSize(int width, int height) {
      synchronized (mSurfaceHolder) {
         mCanvasWidth = width;
         mCanvasHeight = height;
      }
   }

   public int getmCanvasWidth() {
      return mCanvasWidth;
   }

   public int getmCanvasHeight() {
      return mCanvasHeight;
   }

   @Override
   public void run() {
      // elapsed is in seconds: with 16 ms of sleep plus the frame's own work, a frame is usually a
      // little over 0.016 s.
      long last = System.nanoTime();
      while(mRun)
      {
         long now = System.nanoTime();
         doFrame((now - last) / 1e9);
         last = now;
         try {
            Thread.sleep(FRAME_MILLIS);
         } catch (InterruptedException e) {
         }
      }
   }

   // The canvas is null while the surface can't be drawn: the frame is then updated only.
   void doFrame(double elapsed) {
      // lockCanvas is called before taking the holder's monitor, and the canvas is posted in
      // finally even if the update or the draw throws.
      Canvas canvas = mSurfaceHolder.lockCanvas();
      try {
         synchronized (mSurfaceHolder) {
            if(mMode == STATE_RUNNING)
               mDinSorGod.updateDinsor(elapsed);
            if(canvas != null)
               doDraw(canvas);
         }
      } finally {
         if(canvas != null)
            mSurfaceHolder.unlockCanvasAndPost(canvas);
      }
   }

   void doDraw(Canvas canvas) {
      canvas.drawColor(Color.rgb(20, 30, 60));
      canvas.save();
      // Scales the 320x480 reference space onto the surface; on a 640x960 surface both factors are
      // 2, so text at (10, 30) lands at (20, 60).
      canvas.scale(mCanvasWidth / REF_CANVAS_W, mCanvasHeight / REF_CANVAS_H);
      if(mMode == STATE_GAMEOVER)
      {
         canvas.drawText(mContext.getString(R.string.game_over, mCurrentScore), 40, 220, mTextPaint);
         canvas.drawText(mContext.getString(R.string.best, mLocalHighScore), 40, 260, mTextPaint);
      }
      else
      {
         mDinSorGod.drawDinsor(canvas);
         canvas.drawText("" + mCurrentScore, 10, 30, mTextPaint);
      }
      // Undoes the scale, so later drawing on this canvas is unscaled.
      canvas.restore();
   }

   // After the game is over, a tap starts a new one.
   void doTouch(int action, float x, float y) {
      synchronized (mSurfaceHolder) {
         // Inverse of the draw scale: on a 640x960 surface a touch at (200, 400) becomes (100,
         // 200) in the field.
         x = x * REF_CANVAS_W / mCanvasWidth;
         y = y * REF_CANVAS_H / mCanvasHeight;
         // While the game is over only a down press counts, and it restarts the game; moves and
         // lifts are dropped.
         if(mMode == STATE_GAMEOVER)
         {
            if(action == MotionEvent.ACTION_DOWN)
               newGame();
         }
         else if(action == MotionEvent.ACTION_DOWN)
            mDinSorGod.touchStart(x, y);
         else if(action == MotionEvent.ACTION_MOVE)
            mDinSorGod.touchMove(x, y);
         else if(action == MotionEvent.ACTION_UP)
            mDinSorGod.touchUp(x, y);
      }
   }
}
