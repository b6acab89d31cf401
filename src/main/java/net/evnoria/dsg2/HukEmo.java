/*
 * Draws a face above the piece's anchor (the DinSorGod's mPlaiX, mPlaiY) that rises while its
 * state is 1 and is hidden in any other state. setState resets the rise, update adds to it from
 * the elapsed seconds, and the two draw calls pick which drawable to show.
 */
package net.evnoria.dsg2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * The face shown on the piece after a break (huk_emo) or a score (score_emo). State 0 hides it,
 * state 1 shows it floating upward from the piece's anchor.
 */
public class HukEmo {

   private final int FLOAT_SPEED = 40; // units per sec

   private DinSorGod mDinSorGod;
   private Drawable mHukDrawable, mScoreDrawable;
   private int mState;
   private float mRise;

   public HukEmo(Context context, DinSorGod _dinSorGod) {
      mDinSorGod = _dinSorGod;
      mHukDrawable = context.getResources().getDrawable(R.drawable.huk_emo);
      mScoreDrawable = context.getResources().getDrawable(R.drawable.score_emo);
   }

   public void setState(int state) {
      mState = state;
      mRise = 0;
   }

   public void update(double elapsed) {
      // Example: at 40 units per second, 0.5 s of updates lifts the face 20 units; any state but 1
      // leaves the rise where it is.
      if(mState == 1)
         mRise += FLOAT_SPEED * elapsed;
   }

   public void drawHukEmo(Canvas canvas) {
      drawEmo(canvas, mHukDrawable);
   }

   public void drawScoreEmo(Canvas canvas) {
      drawEmo(canvas, mScoreDrawable);
   }

   // Drawn with its bottom centre on the anchor, mRise above it.
   private void drawEmo(Canvas canvas, Drawable emo) {
      if(mState != 1)
         return;
      int xLeft = mDinSorGod.mPlaiX - emo.getIntrinsicWidth() / 2;
      int yTop = (int) (mDinSorGod.mPlaiY - emo.getIntrinsicHeight() - mRise);
      emo.setBounds(xLeft, yTop, xLeft + emo.getIntrinsicWidth(), yTop + emo.getIntrinsicHeight());
      emo.draw(canvas);
   }
}
