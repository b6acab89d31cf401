/*
 * Runs one moving game piece on a 320 by 480 reference area. The piece is the dinsor image with
 * the sai image attached, and it crosses the area in a straight line while turning. The player
 * must drag the sai along its axis, staying inside a rotated rectangle around it, until its
 * extension mSaiOut falls to 5. The frame loop calls updateDinsor to move the piece and act on
 * what touchStart, touchMove and touchUp record, and drawDinsor to paint it. setDinsorState
 * carries the side effects of each change: sounds, vibration, saved scores and achievements. A
 * throw goes THROWING, then HUK on a bad touch or SCORE; after fading, HUK ends the game through
 * LunarThread and SCORE starts the next throw.
 */
package net.evnoria.dsg2;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Vibrator;

import com.heyzap.sdk.HeyzapLib;

import java.util.Calendar;
import java.util.Random;

public class DinSorGod {

   public static final int COLLISION_OFFSET = 20;
   
   /**
    * State codes passed to setDinsorState and read back by getDinsorState. updateDinsor and
    * drawDinsor switch on them; IDLE changes no state and draws nothing.
    */
   public static final int STATE_DSG_THROWING = 1;
   public static final int STATE_DSG_HUK = 2;
   public static final int STATE_DSG_SCORE = 3;
   public static final int STATE_DSG_IDLE = 4;
   
   private final int SAI_LENGTH = 300;
   /**
    * Half the width of the touch rectangle. Corners sit 31 px either side of the axis, so the
    * rectangle is 62 px wide.
    */
   private final int SAI_COLLISION_HORIZONTAL = 31;
   /**
    * The rectangle reaches 130 px behind the anchor and 130 px past the sai tip, so its length is
    * mSaiOut + 260.
    */
   private final int SAI_TON_COLLISION_VERTICAL = 130;
   private final int SAI_PLAI_COLLISION_VERTICAL = 130;
   
   private final int JUDGERD_RANDOM_PERCENT_FROM_CENTER = 80;
   /**
    * updateDinsor divides this by 10 in integer math, so a throw scores once mSaiOut is 5 or less.
    */
   private final int MIN_SAI_OUT = 50;
   
   private final int FADE_SPEED = 200; // alpha changes per sec
   
   /**
    * Used only by initProjectile, in px per second squared. The negative sign makes the vertical
    * term lower the height as time grows.
    */
   private float mGravity = -198.1f;
   /**
    * Speed bounds for initSpacePos, in px per second: the speed is capped at 100 before a random
    * ±20 is applied.
    */
   private final int V_MULTI_RANGE = 20, MAX_V_MULTI = 100;
   /**
    * Turn rate bounds, in degrees per second: score*4 is capped at 10, then ±5 is applied, then a
    * random sign.
    */
   private final int V_ROTATE_RANGE = 5, MAX_V_ROTATE = 10; 
   
   /**
    * Reference play area. Start points, edges and the off-screen test use these sizes, not the
    * real canvas.
    */
   private final int REF_CANVAS_W = 320;
   private final int REF_CANVAS_HALF_W = REF_CANVAS_W/2;
   private final int REF_CANVAS_H = 480;
   private final int REF_CANVAS_HALF_H = REF_CANVAS_H/2;

   // Throwing angle (degree)
   private float mProjectileAngle;
   // Throwing initial velocity 
   private float mU;
   // Throwing initial vector
   private float mVX, mVY;
   // Elapsed time 
   private float mThrowElapsed;
   
   /**
    * mSaiVector points from the anchor toward the sai tip, and mLaakVector is the drag since
    * touch-down. mDinsorV is the velocity, in px per second.
    */
   private Vector2 mSaiVector, mLaakVector, mDinsorV;
   /**
    * Anchor in reference pixels. It is the bottom centre of the dinsor image and the pivot for its
    * rotation and for the sai.
    */
   public int mPlaiX, mPlaiY;
   /**
    * mAngle is in degrees. (sin, cos) of it gives the sai axis on screen, which matches
    * canvas.rotate(-mAngle) in drawDinsor.
    */
   private float mAngleStart, mAngle;
   private float mVmulti, mVRotate;
   /**
    * mSaiOut starts each throw at mSaiHeight and is never left above it. mSaiOutBeforeLaak holds
    * its value at touch-down, so a drag is measured from that point rather than summed frame by
    * frame.
    */
   private int mSaiOutBeforeLaak, mSaiOut;
   /**
    * Sai tip: the anchor plus mSaiOut along the axis.
    */
   private int mSaiPlaiX, mSaiPlaiY;
   /**
    * Left uses mAngle + 180, so mSinLeft = -mSinRight and mCosLeft = -mCosRight. Each pair puts
    * corners on one side of the axis.
    */
   private float mSinLeft, mCosLeft;
   private float mSinRight, mCosRight;
   private Context mContext;
   private Vibrator mVibrator;
   private LunarView mLunarView;
   private LunarThread mLunarThread;
   private GameActivity mGameActivity;
   
   private float[] saiAreaPoints;
   private Drawable mSaiDrawable;
   private int mSaiWidth, mSaiHeight;
   private Drawable mDinsorDrawable;
   private int mDinsorWidth, mDinsorHalfWidth, mDinsorHeight, mDinsorHalfHeight;
   
   private int mSpaceStartX, mSpaceStartY;
   private HukEmo mEmo;
   
   // for sai collision
   private int[] mSaiAreaX, mSaiAreaY;
   private int mTLX, mTLY, mTRX, mTRY, mBLX, mBLY, mBRX, mBRY; 
   
   private Paint mDefaultPaint;
   
   private int tipX, tipY;
   
   public boolean mTouching = false;
   
   private float mTouchStartX, mTouchStartY, mTouchX, mTouchY;
   
   private int mDinsorState;
   /**
    * Vertical distance from the last touch to the anchor when HUK or SCORE begins. drawDinsor uses
    * it to place the sai at the finger.
    */
   private float mPlaiToHuk;
   
   private Random mRandom;
   
   private SharedPreferences.Editor mEditor;
   
   private final String mEndlessLeaderboardID = "589664";
   
   /**
    * Touches begun inside the rectangle during the current throw; initDinsor resets it.
    */
   private int mTouchCount = 0;
   /**
    * Run of scored throws made with a single touch. A second touch in a throw clears it, and so
    * does HUK.
    */
   private int mOneTouchCombo = 0;
   
   /**
    * True when the current touch began inside the rectangle. It picks which rule updateDinsor
    * applies while the finger moves.
    */
   boolean touchStartDoanSai;
   
   /**
    * Shared fade level for both images. It is 255 at the start of each throw and falls in HUK and
    * SCORE.
    */
   private int mAlpha = 255;
   
   /**
    * The view must already have its thread, because the SharedPreferences editor is taken from it
    * here. mDinsorV starts at (100,100), but initSpacePos replaces it on the first THROWING state.
    */
   public DinSorGod(Context context,LunarView _lunarView, GameActivity _ga) {
      mGameActivity = _ga;
      mContext = context;
      mLunarView = _lunarView;
      mLunarThread = mLunarView.getThread();
      mOneTouchCombo = 0;
      mDefaultPaint = new Paint();
      mDefaultPaint.setARGB(255, 0, 255, 0);
      
      tipX = 240;
      tipY = 400;

      saiAreaPoints = new float[8];
      fillSaiAreaPoints();
      
      // Intrinsic sizes are cached once for drawing and for the rectangle; mSaiHeight is also the
      // upper bound of mSaiOut.
      mDinsorDrawable = mContext.getResources().getDrawable(R.drawable.dinsor_01);
      mDinsorWidth = mDinsorDrawable.getIntrinsicWidth();
      mDinsorHalfWidth = mDinsorWidth / 2;
      mDinsorHeight = mDinsorDrawable.getIntrinsicHeight();
      mDinsorHalfHeight = mDinsorHeight / 2;
         
      mSaiDrawable = mContext.getResources().getDrawable(R.drawable.sai_01);
      mSaiWidth = mSaiDrawable.getIntrinsicWidth();
      mSaiHeight = mSaiDrawable.getIntrinsicHeight();
      
      mSaiAreaX = new int[4];
      mSaiAreaY = new int[4];
      
      mSaiVector = new Vector2();
      mLaakVector = new Vector2();
      mDinsorV = new Vector2(100,100);
      
      mRandom = new Random();
      
      mVibrator = (Vibrator)context.getSystemService(
            Context.VIBRATOR_SERVICE
      );
      
      // One editor is reused for every score save; the puts reach storage only on commit.
      mEditor = mLunarThread.mSharedPreferences.edit();
      
      mEmo = new HukEmo(mContext, this);
   }

   private void fillSaiAreaPoints() {
      
   }

   public int getTipX() {
      return tipX;
   }

   public void setTipX(int newTipX) {
      tipX = newTipX;
   }

   public int getTipY() {
      return tipY;
   }

   public void setTipY(int newTipY) {
      tipY = newTipY;
   }

   public float getLeftDrawRect() {
      return saiAreaPoints[0];
   }

   public float getTopDrawRect() {
      return saiAreaPoints[1];
   }

   public float getRightDrawRect() {
      return saiAreaPoints[2];
   }

   public float getBottomDrawRect() {
      return saiAreaPoints[5];
   }

   public void setTransformation(float _transX, float _transY, float _rotateX, float _rotateY) {
      transX = _transX;
      transY = _transY;
      rotateY = _rotateY;
   }

   private float transX;
   private float transY;
   private float rotateX, rotateY;

   public boolean testCollision(float x, float y) {
      
      return false;
   }

   /**
    * Records touch-down and tests it against the rectangle built on the last update. A touch that
    * starts inside counts toward mTouchCount and, from the second such touch on, breaks the
    * one-touch run. In THROWING it also starts the looping drag sound at rate 1.0, 1.1 or 1.2.
    * Exceptions from the sound calls are printed, and the touch is still recorded.
    */
   public void touchStart(float x, float y) {
      mTouching = true;
      mTouchStartX = x;
      mTouchStartY = y;
      
      touchStartDoanSai = isPointInPoly((int)mTouchStartX, (int)mTouchStartY, mSaiAreaX, mSaiAreaY, mSaiAreaX.length);
      if(touchStartDoanSai){
         mTouchCount++;
         if(mTouchCount>1){
            mOneTouchCombo = 0;
         }   
         if(mLunarThread == null && mLunarView != null)
         {
            mLunarThread = mLunarView.getThread();
         }
         try{
            if(mLunarThread.mIsSoundOn)
            {
               if(mDinsorState==STATE_DSG_THROWING && mLunarThread.mSoundLaak != null)
               {
                  mLunarThread.mStreamLaak = mLunarThread.mSoundLaak.playContinuous();
                  mLunarThread.mStreamLaak.setRate(
                        1f + mRandom.nextInt(3)*0.1f);
               }
            }
         }catch(Exception e){e.printStackTrace();}
      }
      
      mTouchX = x;
      mTouchY = y;

      // The drag restarts from zero, and the current extension becomes the base that updateDinsor
      // adds the new drag to.
      mLaakVector.set(0,0);

      mSaiOutBeforeLaak = mSaiOut;
   }



   /**
    * mLaakVector is the total drag from touch-down, not the step since the last move.
    */
   public void touchMove(float x, float y) {
      
      mTouchX = x;
      mTouchY = y;
      
      mLaakVector.set(mTouchX - mTouchStartX, mTouchY - mTouchStartY);
   }

   /**
    * Stops the drag sound. If mStreamLaak is null, the resulting exception is caught and printed.
    */
   public void touchUp(float x, float y) {
      
      mTouching = false;
      try{
         mLunarThread.mStreamLaak.stop();   
      }catch(Exception e){e.printStackTrace();}
      
   }

   
   /**
    * Sets the state and runs that state's entry work right away. Calling it with the current state
    * repeats the work; updateDinsor relies on this to restart THROWING when the piece leaves the
    * screen.
    */
   public void setDinsorState(int state)
   {
      mDinsorState = state;
      switch(mDinsorState)
      {
         case STATE_DSG_IDLE:
         break;
         case STATE_DSG_THROWING: {
            // Starts a fresh throw with a new edge, path, speed and turn rate, full extension and
            // full opacity.
            initDinsor();
            mEmo.setState(0);
         }
         break;
         case STATE_DSG_HUK: {
            mOneTouchCombo = 0;

            mEmo.setState(1);
            
            if(mLunarThread == null && mLunarView != null)
            {
               mLunarThread = mLunarView.getThread();
            }
            try{
               if(mLunarThread.mIsSoundOn)
               {
                  // Stops the drag sound and plays the fail sound at a rate from 0.8 to 1.2, in
                  // steps of 0.1.
                  if(mLunarThread.mStreamLaak != null)
                     mLunarThread.mStreamLaak.stop();
                  if(mLunarThread.mSoundHuk != null)
                  {
                     mLunarThread.mStreamHuk = mLunarThread.mSoundHuk.play();
                     mLunarThread.mStreamHuk.setRate(
                           0.8f + mRandom.nextInt(5)*0.1f
                     );
               }}
            }catch(Exception e){e.printStackTrace();}
            if(mLunarThread == null && mLunarView != null)
            {
               mLunarThread = mLunarView.getThread();
            }
            try{
               // Vibrates for 100 ms when the thread's vibration flag is on. Any exception is
               // printed, not thrown.
               if(mLunarThread.mIsVibrationOn && mVibrator != null)
               {
                  mVibrator.vibrate(100);
               }   
            }catch(Exception e){e.printStackTrace();}
            
            // Measured from the last touch point, where drawDinsor places the sai for the rest of
            // the fade.
            mPlaiToHuk = Math.abs(mTouchY - mPlaiY);
            
            // The stored high score is read first, and only a higher current score replaces it.
            // For example, stored 12 and current 15 writes 15; current 9 leaves 12.
            LunarThread.mLocalHighScore = 
               mLunarThread.mSharedPreferences.
                  getInt("key_local_highscore", 0);
            
            if(LunarThread.mCurrentScore > LunarThread.mLocalHighScore)
               { 
                  LunarThread.mLocalHighScore 
                     = LunarThread.mCurrentScore;
                  mEditor.putInt("key_local_highscore", 
                     LunarThread.mLocalHighScore);
               }
            
            // A score of 0 is not posted.
            if(LunarThread.mCurrentScore >= 1)
               benPostScore(LunarThread.mCurrentScore);
            
            // High score and current score go out in the same commit.
            mEditor.putInt("key_current_score", LunarThread.mCurrentScore);
            mEditor.commit();
         }
         break;
         case STATE_DSG_SCORE: {
            
            mEmo.setState(1);
            mSaiDrawable.setAlpha(0);
            if(mLunarThread == null && mLunarView != null)
            {
               mLunarThread = mLunarView.getThread();
            }
            try{
               if(mLunarThread.mIsSoundOn)
               {
                  if(mLunarThread.mStreamLaak != null)
                     mLunarThread.mStreamLaak.stop();
                  if(mLunarThread.mSoundScore != null)
                  {
                     mLunarThread.mStreamScore = mLunarThread.mSoundScore.play();
                     mLunarThread.mStreamScore.setRate(
                           0.8f + mRandom.nextInt(5)*0.1f
                     );
                  }
                     
            }}catch(Exception e){e.printStackTrace();}
            mPlaiToHuk = Math.abs(mTouchY - mPlaiY);
            
            // Rises by one per scored throw and is saved at once, under the same key that HUK
            // writes.
            LunarThread.mCurrentScore++;
            mEditor.putInt("key_current_score", LunarThread.mCurrentScore);
            mEditor.commit();
            
            // Achievements fire only on the exact scores 10, 20, 30 and 40. At 10 the ID depends
            // on Calendar.DAY_OF_WEEK, which runs from 1 for Sunday to 7 for Saturday.
            if(LunarThread.mCurrentScore == 10)
            {
               int dayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
               switch(dayOfWeek)
               {
                  case 1: benUnlockAchievement("755332"); break;
                  case 2: benUnlockAchievement("755272"); break;
                  case 3: benUnlockAchievement("755282"); break;
                  case 4: benUnlockAchievement("755292"); break;
                  case 5: benUnlockAchievement("755302"); break;
                  case 6: benUnlockAchievement("755312"); break;
                  case 7: benUnlockAchievement("755322"); break;
               }
            }
            if(LunarThread.mCurrentScore == 20)
            {
               benUnlockAchievement("755242");
            }
            if(LunarThread.mCurrentScore == 30)
            {
               benUnlockAchievement("755252");
            } 
            if(LunarThread.mCurrentScore == 40)
            {
               benUnlockAchievement("755262");
            }
            
            // Only a throw scored with exactly one touch extends the run. For example, throws with
            // 1, 1 and 2 touches give 1, then 2, then 0, because touchStart clears the run on the
            // second touch.
            if(mTouchCount == 1)
            {
               mOneTouchCombo++;
            }
            else if(mTouchCount == 5)
            {
            }
            if(mOneTouchCombo == 3 || mOneTouchCombo == 5)
            {
            }
         }
         break;
      }
   }
   
  /**
   * Posts to HeyzapLib with the score as a float string, so 7 is sent as "7.0" with the text "7
   * points".
   */
  private void benPostScore(int _score)
  {
     HeyzapLib.submitScore(
           GameActivity.mGameActivityInstance,
           Float.toString(_score),
           "" + _score + " points",
           "RXC"
     );
  }
   
  /**
   * Unlocks the given achievement through HeyzapLib, using the activity held in GameActivity's
   * static field.
   */
  private void benUnlockAchievement(String _id)
  {
     HeyzapLib.unlockAchievement(GameActivity.mGameActivityInstance, _id);
  }
  
  // reusable init stuffz
  void initDinsor()
  {
     touchStartDoanSai = false;
     mTouchCount = 0;
     initSpacePos();
     mTouching = false;
     mSaiOut = mSaiHeight;
     mSaiOutBeforeLaak = mSaiOut;
     mSinLeft = (float) Math.sin(Math.toRadians(mAngle + 180));
     mCosLeft = (float) Math.cos(Math.toRadians(mAngle + 180));
     mSinRight = (float) Math.sin(Math.toRadians(mAngle));
     mCosRight = (float) Math.cos(Math.toRadians(mAngle));
     mSaiPlaiX = (int) (mPlaiX + (mSaiOut * mSinRight));
     mSaiPlaiY = (int) (mPlaiY + (mSaiOut * mCosRight));
     mLaakVector.set(0,0);
     mSaiVector.set(mSaiPlaiX - mPlaiX, mSaiPlaiY - mPlaiY);
     
     int saiTonColX = (int) (mPlaiX - (SAI_TON_COLLISION_VERTICAL * mSinRight));
     int saiTonColY = (int) (mPlaiY - (SAI_TON_COLLISION_VERTICAL * mCosRight)); 
     int saiPlaiColX = (int) (mPlaiX + ((mSaiOut+SAI_PLAI_COLLISION_VERTICAL) * mSinRight));
     int saiPlaiColY = (int) (mPlaiY + ((mSaiOut+SAI_PLAI_COLLISION_VERTICAL) * mCosRight));
     
     mSaiAreaX[0] = (int) (saiTonColX + (SAI_COLLISION_HORIZONTAL * mCosLeft));
     mSaiAreaY[0] = (int) (saiTonColY - (SAI_COLLISION_HORIZONTAL * mSinLeft));
     mSaiAreaX[3] = (int) (saiPlaiColX + (SAI_COLLISION_HORIZONTAL * mCosLeft));
     mSaiAreaY[3] = (int) (saiPlaiColY - (SAI_COLLISION_HORIZONTAL * mSinLeft));
     mSaiAreaX[1] = (int) (saiTonColX + (SAI_COLLISION_HORIZONTAL * mCosRight));
     mSaiAreaY[1] = (int) (saiTonColY - (SAI_COLLISION_HORIZONTAL * mSinRight));
     mSaiAreaX[2] = (int) (saiPlaiColX + (SAI_COLLISION_HORIZONTAL * mCosRight));
     mSaiAreaY[2] = (int) (saiPlaiColY - (SAI_COLLISION_HORIZONTAL * mSinRight));
     
     mAlpha = 255;
  }
   
   /**
    * Launches from the bottom edge along a parabola, with speed 250 to 420 and start x clamped to
    * 60..260. Going right, the angle is 80 + x/32, plus 0, 10 or 20 percent of the gap to 90. For
    * example, x = 160 gives 85, 85.5 or 86 degrees. Going left, the angle mirrors about 90, so x =
    * 160 gives 95, 94.5 or 94.
    */
   private void initProjectile()
   {
      mU = 250 + mRandom.nextInt(171);
      mSpaceStartX = mRandom.nextInt(REF_CANVAS_W);
      if(mSpaceStartX < 60)
         mSpaceStartX = 60;
      else if(mSpaceStartX > 260)
         mSpaceStartX = 260;
      boolean throwRight = mRandom.nextBoolean();
      if(throwRight)
      {
         float addTo80DaiMinAngle = 0.03125f * mSpaceStartX;
         float minAngle = 80f + addTo80DaiMinAngle;
         float angleUntil90 = (90f - (80f + addTo80DaiMinAngle))
             * (mRandom.nextInt(3)*0.1f);
         mProjectileAngle = minAngle + angleUntil90;
      }
      else
      {
         int projStartXfromRight = REF_CANVAS_W - mSpaceStartX;
         float addTo80DaiMinAngle = 0.03125f * projStartXfromRight;
         
         float minAngle = 180f - (80f + addTo80DaiMinAngle);
         float angleUntil90 = (90f - (80f + addTo80DaiMinAngle))
             * (mRandom.nextInt(3)*0.1f);
         mProjectileAngle = minAngle - angleUntil90;
      }
      mVX = (float) (mU * Math.cos(Math.toRadians(mProjectileAngle)));
      mVY = (float) (mU * Math.sin(Math.toRadians(mProjectileAngle)));
      mThrowElapsed = 0;
      // The orientation is drawn from 0..180 or 180..360 depending on side and direction,
      // otherwise from 0..360. Values from 151 to 209 are then redrawn from 0..150 or 210..360, so
      // the result never lies in 151..209.
      if(mSpaceStartX < REF_CANVAS_HALF_W && !throwRight)
         mAngle = mRandom.nextInt(181);
      else if(mSpaceStartX > REF_CANVAS_HALF_W && throwRight) 
         mAngle = mRandom.nextInt(181) + 180;
      else
         mAngle = mRandom.nextInt(361);
      
      if(mAngle >= 151 && mAngle <= 209)
      {
         if(mSpaceStartX < REF_CANVAS_HALF_W && !throwRight)
            mAngle = mRandom.nextInt(151);
         else if(mSpaceStartX > REF_CANVAS_HALF_W && throwRight) 
            mAngle = mRandom.nextInt(151) + 210;
         else
            mAngle = (mRandom.nextBoolean()) ?
                     mRandom.nextInt(151) : mRandom.nextInt(151) + 210;
      }
         
      // With mThrowElapsed just set to 0, this puts the anchor at (mSpaceStartX, 480) on the
      // bottom edge.
      mPlaiX = mSpaceStartX + (int) (mVX * mThrowElapsed);
      float targetY = (mVY * mThrowElapsed) 
            + (0.5f * mGravity * mThrowElapsed * mThrowElapsed);
      mPlaiY = (int) (REF_CANVAS_H - targetY);
   }
   
   private void initSpacePos()
   {
      mVX = 30;
      mVY = 30;
      
      int spaceEndX, spaceEndY;
      mSpaceStartX = 10;
      mSpaceStartY = 10;
      // Picks an edge with its start-angle range: top -90..90, right -180..0, bottom 90..270, left
      // 0..180. The end lies on the opposite edge in the other half, or on the midline. nextInt(4)
      // yields 0 to 3, so the default arm, which copies the left-edge case, is not reached.
      switch(mRandom.nextInt(4))
      {
         case 0:
            mSpaceStartX = mRandom.nextInt(321);
            mSpaceStartY = 0;
            
            if(mSpaceStartX < REF_CANVAS_HALF_W)
               spaceEndX = mRandom.nextInt(REF_CANVAS_HALF_W+1) + REF_CANVAS_HALF_W;
            else
               spaceEndX = mRandom.nextInt(REF_CANVAS_HALF_W+1);
            
            spaceEndY = REF_CANVAS_H;
            
            mAngleStart = mRandom.nextInt(181) - 90;
         break;
         case 1:
            mSpaceStartX = REF_CANVAS_W;
            mSpaceStartY = mRandom.nextInt(481);
            
            spaceEndX = 0;
            
            if(mSpaceStartY < REF_CANVAS_HALF_H)
               spaceEndY = mRandom.nextInt(REF_CANVAS_HALF_H+1) + REF_CANVAS_HALF_H;
            else
               spaceEndY = mRandom.nextInt(REF_CANVAS_HALF_H+1);
               
            mAngleStart = - mRandom.nextInt(181);
         break;
         case 2:
            mSpaceStartX = mRandom.nextInt(321);
            mSpaceStartY = REF_CANVAS_H;
            
            if(mSpaceStartX < REF_CANVAS_HALF_W)
               spaceEndX = mRandom.nextInt(REF_CANVAS_HALF_W+1) + REF_CANVAS_HALF_W;
            else
               spaceEndX = mRandom.nextInt(REF_CANVAS_HALF_W+1);
            
            spaceEndY = 0;
            
            mAngleStart = mRandom.nextInt(181) + 90;
         break;
         case 3:
            mSpaceStartX = 0;
            mSpaceStartY = mRandom.nextInt(481);
            
            spaceEndX = REF_CANVAS_W;
            
            if(mSpaceStartY < REF_CANVAS_HALF_H)
               spaceEndY = mRandom.nextInt(REF_CANVAS_HALF_H+1) + REF_CANVAS_HALF_H;
            else
               spaceEndY = mRandom.nextInt(REF_CANVAS_HALF_H+1);
            
            mAngleStart = mRandom.nextInt(181);
         break;
            
         default:
            mSpaceStartX = 0;
            mSpaceStartY = mRandom.nextInt(481);
            
            spaceEndX = REF_CANVAS_W;
            
            if(mSpaceStartY < REF_CANVAS_HALF_H)
               spaceEndY = mRandom.nextInt(REF_CANVAS_HALF_H+1) + REF_CANVAS_HALF_H;
            else
               spaceEndY = mRandom.nextInt(REF_CANVAS_HALF_H+1);
            
            mAngleStart = mRandom.nextInt(181);
      }
      mPlaiX = mSpaceStartX;
      mPlaiY = mSpaceStartY;
      
      // The start-to-end offset becomes the velocity. For example, from (100,0) to (200,480) at
      // speed 60, it is about (12.2, 58.7) px per second.
      mDinsorV.set(spaceEndX - mSpaceStartX, spaceEndY - mSpaceStartY);
      mDinsorV.nor();
      
      // Speed is 40 + 5 per point, capped at 100, then moved 20 up or down, with a floor of 40.
      // Score 0 gives 60 or 40; score 12 or more gives 80 or 120.
      mVmulti = (mLunarView.getThread().mCurrentScore * 5) + 40; 
      
      mVmulti = (mVmulti > MAX_V_MULTI) ? MAX_V_MULTI : mVmulti;
      mVmulti = (mRandom.nextBoolean()) ? 
            mVmulti + V_MULTI_RANGE : mVmulti - V_MULTI_RANGE;
      mVmulti = (mVmulti < 40) ? 40 : mVmulti;
            
      // At score 0 the turn rate is 5 degrees per second, in either direction. From score 3 it is
      // capped at 10, then becomes 15 or 5, with a random sign.
      mVRotate = mLunarView.getThread().mCurrentScore * 4;
      mVRotate = (mVRotate > MAX_V_ROTATE) ? MAX_V_ROTATE : mVRotate;
      mVRotate = (mRandom.nextBoolean()) ? 
            mVRotate + V_ROTATE_RANGE : mVRotate - V_ROTATE_RANGE;
      mVRotate = (mRandom.nextBoolean()) ? mVRotate : -mVRotate;  
      
      mDinsorV.mul(mVmulti);
      
      mAngle = mAngleStart;
      // Elapsed time restarts, so updateDinsor measures the path from the new start point.
      mThrowElapsed = 0f;
   }
   
   /**
    * Places the anchor in a random quadrant of the real canvas size from LunarThread, 0 to 79
    * percent of half the width and height from the centre. It sets a matching angle: quadrant 1
    * upper right -89..0, 2 upper left 0..89, 3 lower left 90..179, 4 lower right -179..-90.
    * nextInt(4)+1 yields 1 to 4, so the default arm is not taken.
    */
   private void randomJudGerd()
   {
      float judGerdX = mLunarThread.getmCanvasWidth() / 2;
      float judGerdY = mLunarThread.getmCanvasHeight() / 2;
      int quadrant = mRandom.nextInt(4)+1;
      switch(quadrant)
      {
         case 1:
            judGerdX = (float) (judGerdX + (mLunarThread.getmCanvasWidth() / 2) * 
                  (mRandom.nextInt(JUDGERD_RANDOM_PERCENT_FROM_CENTER) * 0.01)
                  );
            judGerdY = (float) (judGerdY - (mLunarThread.getmCanvasHeight() / 2) * 
                  (mRandom.nextInt(JUDGERD_RANDOM_PERCENT_FROM_CENTER) * 0.01)
                  );
            mAngle = -mRandom.nextInt(90);
            break;
         case 2:
            judGerdX = (float) (judGerdX - (mLunarThread.getmCanvasWidth() / 2) * 
                  (mRandom.nextInt(JUDGERD_RANDOM_PERCENT_FROM_CENTER) * 0.01)
                  );
            judGerdY = (float) (judGerdY - (mLunarThread.getmCanvasHeight() / 2) * 
                  (mRandom.nextInt(JUDGERD_RANDOM_PERCENT_FROM_CENTER) * 0.01)
                  );
            mAngle = mRandom.nextInt(90);
            break;
         case 3:
            judGerdX = (float) (judGerdX - (mLunarThread.getmCanvasWidth() / 2) * 
                  (mRandom.nextInt(JUDGERD_RANDOM_PERCENT_FROM_CENTER) * 0.01)
                  );
            judGerdY = (float) (judGerdY + (mLunarThread.getmCanvasHeight() / 2) * 
                  (mRandom.nextInt(JUDGERD_RANDOM_PERCENT_FROM_CENTER) * 0.01)
                  );
            mAngle = 90 + mRandom.nextInt(90);
            break;
         case 4:
            judGerdX = (float) (judGerdX + (mLunarThread.getmCanvasWidth() / 2) * 
                  (mRandom.nextInt(JUDGERD_RANDOM_PERCENT_FROM_CENTER) * 0.01)
                  );
            judGerdY = (float) (judGerdY + (mLunarThread.getmCanvasHeight() / 2) * 
                  (mRandom.nextInt(JUDGERD_RANDOM_PERCENT_FROM_CENTER) * 0.01)
                  );
            mAngle = -90 - mRandom.nextInt(90);
            break;
            default:
               judGerdX = (float) (judGerdX + (mLunarThread.getmCanvasWidth() / 2) * 
                     (mRandom.nextInt(JUDGERD_RANDOM_PERCENT_FROM_CENTER) * 0.01)
                     );
               judGerdY = (float) (judGerdY + (mLunarThread.getmCanvasHeight() / 2) * 
                     (mRandom.nextInt(JUDGERD_RANDOM_PERCENT_FROM_CENTER) * 0.01)
                     );
               mAngle = -90 - mRandom.nextInt(90);
      }
      mPlaiX = (int) judGerdX;
      mPlaiY = (int) judGerdY;
   }

   /**
    * Position and angle come from the start point and the total elapsed time, not from steps, so
    * rounding does not accumulate. They keep changing in every state. The angle is truncated to
    * whole degrees. For example, start (100,0) with velocity (12.2,58.7) gives (124,117) after 2
    * s.
    */
   void updateDinsor(double elapsed)
   {
      mThrowElapsed += elapsed;
      mPlaiX = mSpaceStartX + (int) (mDinsorV.x * mThrowElapsed);
      mPlaiY = mSpaceStartY + (int) (mDinsorV.y * mThrowElapsed);
      mAngle = mAngleStart + (int) (mVRotate * mThrowElapsed);
         
      switch(mDinsorState)
      {
         case STATE_DSG_THROWING:
         {
            // Uses the new anchor but last frame's tip, which is moved further down.
            mSaiVector.set(mSaiPlaiX - mPlaiX, mSaiPlaiY - mPlaiY);
            
            if(mTouching)
            {
               // The touch is tested against last frame's rectangle. A touch that began inside may
               // drag, but leaving the rectangle is a HUK. A touch that began outside becomes a
               // HUK as soon as it enters.
               boolean touchLaakDoanSai = isPointInPoly((int)mTouchX, (int)mTouchY, mSaiAreaX, mSaiAreaY, mSaiAreaX.length);
               if(touchStartDoanSai)
               {
                  if(touchLaakDoanSai)
                     mSaiOut = (int) (mSaiOutBeforeLaak 
                         + mLaakVector.dot(mSaiVector.nor()));
                  else
                  {
                     setDinsorState(STATE_DSG_HUK);
                  }
               }
               else
               {
                  if(touchLaakDoanSai)
                     setDinsorState(STATE_DSG_HUK);
               }
            }
            
            if(mSaiOut > mSaiHeight)
               mSaiOut = mSaiHeight;
            
            mSinLeft = (float) Math.sin(Math.toRadians(mAngle + 180));
            mCosLeft = (float) Math.cos(Math.toRadians(mAngle + 180));
            mSinRight = (float) Math.sin(Math.toRadians(mAngle));
            mCosRight = (float) Math.cos(Math.toRadians(mAngle));
            mSaiPlaiX = (int) (mPlaiX + (mSaiOut * mSinRight));
            mSaiPlaiY = (int) (mPlaiY + (mSaiOut * mCosRight));

            int saiTonColX = (int) (mPlaiX - (SAI_TON_COLLISION_VERTICAL * mSinRight));
            int saiTonColY = (int) (mPlaiY - (SAI_TON_COLLISION_VERTICAL * mCosRight)); 
            int saiPlaiColX = (int) (mPlaiX + ((mSaiOut+SAI_PLAI_COLLISION_VERTICAL) * mSinRight));
            int saiPlaiColY = (int) (mPlaiY + ((mSaiOut+SAI_PLAI_COLLISION_VERTICAL) * mCosRight));
            
            mSaiAreaX[0] = (int) (saiTonColX + (SAI_COLLISION_HORIZONTAL * mCosLeft));
            mSaiAreaY[0] = (int) (saiTonColY - (SAI_COLLISION_HORIZONTAL * mSinLeft));
            mSaiAreaX[3] = (int) (saiPlaiColX + (SAI_COLLISION_HORIZONTAL * mCosLeft));
            mSaiAreaY[3] = (int) (saiPlaiColY - (SAI_COLLISION_HORIZONTAL * mSinLeft));
            mSaiAreaX[1] = (int) (saiTonColX + (SAI_COLLISION_HORIZONTAL * mCosRight));
            mSaiAreaY[1] = (int) (saiTonColY - (SAI_COLLISION_HORIZONTAL * mSinRight));
            mSaiAreaX[2] = (int) (saiPlaiColX + (SAI_COLLISION_HORIZONTAL * mCosRight));
            mSaiAreaY[2] = (int) (saiPlaiColY - (SAI_COLLISION_HORIZONTAL * mSinRight));
            
            mSaiDrawable.setAlpha(mAlpha);
            mDinsorDrawable.setAlpha(mAlpha);
            
            if(mSaiOut <= MIN_SAI_OUT/10)
            {
               setDinsorState(STATE_DSG_SCORE);
            }
            
            // Only a piece still being thrown starts a fresh throw here. A HUK or a score in this
            // frame keeps its state, and that state's own screen check ends it on the next frame.
            if(mDinsorState == STATE_DSG_THROWING && floatOutOfScreen())
            {
               setDinsorState(STATE_DSG_THROWING);
            }
         }  
         break;
         case STATE_DSG_HUK:
         {
            // mAlpha is an int and the compound assignment truncates. At 60 fps, elapsed 0.016
            // gives 3.2, and 255 becomes 251, so a full fade takes 65 frames, about 1.1 s.
            mAlpha -= FADE_SPEED * elapsed;
            // A full fade or the piece leaving the screen ends the game. mAlpha is clamped so the
            // images end fully transparent.
            if(mAlpha < 0 || floatOutOfScreen())
            {
               mAlpha = 0;
               mLunarThread.setState(LunarThread.STATE_GAMEOVER);
            }
            mSaiDrawable.setAlpha(mAlpha);
            mDinsorDrawable.setAlpha(mAlpha);
            mEmo.update(elapsed);
         } 
         break;
         case STATE_DSG_SCORE:
         {
            mAlpha -= FADE_SPEED * elapsed;
            if(mAlpha < 0 || floatOutOfScreen())
            {
               mAlpha = 0;
               // initDinsor sets mAlpha back to 255, so the setAlpha calls below show the new
               // throw at full opacity.
               setDinsorState(STATE_DSG_THROWING);
            }
            mSaiDrawable.setAlpha(mAlpha);
            mDinsorDrawable.setAlpha(mAlpha);
            mEmo.update(elapsed);
         }
         break;
         case STATE_DSG_IDLE:
         default:
         break;
      }
      
   }
   
   /**
    * True once the anchor is more than 10 px outside the reference area on any side, for example
    * at x = -11 or y = 491.
    */
   private boolean floatOutOfScreen()
   {
      return ((mPlaiX < - 10 || mPlaiX > REF_CANVAS_W + 10)
            || (mPlaiY < - 10 || mPlaiY > REF_CANVAS_H + 10));
   }
   
   /**
    * Each rotation stays inside a save/restore pair. In THROWING, in the unrotated frame, the sai
    * spans from mSaiHeight - mSaiOut above the anchor to mSaiOut below it. It is drawn before the
    * dinsor, so the dinsor covers any overlap.
    */
   public void drawDinsor(Canvas canvas)
   {
      int yTop = mPlaiY - mDinsorHeight;
      int xLeft = mPlaiX - mDinsorHalfWidth;
      switch(mDinsorState)
      {
         case STATE_DSG_THROWING:
         {
            canvas.save();
            
            mDinsorDrawable.setBounds(xLeft, yTop, xLeft + mDinsorWidth, yTop + mDinsorHeight);
            canvas.rotate(-mAngle, mPlaiX, mPlaiY);
            mSaiDrawable.setBounds(mPlaiX - 1, mPlaiY - mSaiHeight + mSaiOut,
                  mPlaiX - 1 + mSaiWidth, mPlaiY + mSaiOut);
            mSaiDrawable.draw(canvas);
            mDinsorDrawable.draw(canvas);
            
            canvas.restore();
         }
         break;
         case STATE_DSG_HUK:
         {  
            canvas.save();
            
            // In HUK and SCORE, the sai stays at the last touch point, rotated about it and raised
            // by mPlaiToHuk. The dinsor keeps moving with the anchor.
            canvas.rotate(-mAngle, mTouchX, mTouchY);
            canvas.translate(mTouchX, mTouchY - mPlaiToHuk);
            mSaiDrawable.setBounds(0,0, mSaiWidth, mSaiOut);
            mSaiDrawable.draw(canvas);
            
            canvas.restore();
            canvas.save();
            
            canvas.rotate(-mAngle, mPlaiX, mPlaiY);
            mDinsorDrawable.setBounds(xLeft, yTop, xLeft + mDinsorWidth, yTop + mDinsorHeight);
            mDinsorDrawable.draw(canvas);
            
            mEmo.drawHukEmo(canvas);
            canvas.restore();
         }
         break;
         case STATE_DSG_SCORE:
         {
            canvas.save();
            
            canvas.rotate(-mAngle, mTouchX, mTouchY);
            canvas.translate(mTouchX, mTouchY - mPlaiToHuk);
            mSaiDrawable.setBounds(0,0, mSaiWidth, mSaiOut);
            mSaiDrawable.draw(canvas);
            
            canvas.restore();
            canvas.save();
            
            canvas.rotate(-mAngle, mPlaiX, mPlaiY);
            mDinsorDrawable.setBounds(xLeft, yTop, xLeft + mDinsorWidth, yTop + mDinsorHeight);
            mDinsorDrawable.draw(canvas);
            
            mEmo.drawScoreEmo(canvas);
            
            canvas.restore();
         }
         break;
      }
   }

   public int getDinsorState() {
      return mDinsorState;
   }
   
   // even-odd ray casting test
   private boolean isPointInPoly(int cursor_x, int cursor_y, int polyX[], int polyY[], int polySides)
   {
     int i, j;
     boolean is_in_poly = false;
     for (i = 0, j = polySides - 1; i < polySides; j = i++)
     {
       if ( ((polyY[i] > cursor_y) != (polyY[j] > cursor_y))
          && (cursor_x < (polyX[j] - polyX[i]) * (cursor_y - polyY[i]) / (polyY[j] - polyY[i]) + polyX[i]) )
         
         if (is_in_poly)
           is_in_poly = false;
         else
           is_in_poly = true;
     }
     return is_in_poly;
   }
}
