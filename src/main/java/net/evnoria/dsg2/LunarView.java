/*
 * Ties the surface's life to the LunarThread. The thread is built with the view's holder, started
 * when the surface is created, told each new size, and stopped and joined when the surface goes.
 * Every touch is passed on as its masked action and its raw coordinates.
 */
package net.evnoria.dsg2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * The game's surface. It makes the LunarThread, runs it while the surface exists and hands it
 * the surface size and the touches.
 */
public class LunarView extends SurfaceView implements SurfaceHolder.Callback {

   private LunarThread mThread;

   public LunarView(Context context, AttributeSet attrs) {
      super(context, attrs);
      getHolder().addCallback(this);
      mThread = new LunarThread(getHolder(), context);
   }

   public LunarThread getThread() {
      return mThread;
   }

   @Override
   public boolean onTouchEvent(MotionEvent event) {
      mThread.doTouch(event.getActionMasked(), event.getX(), event.getY());
      // Returning true keeps the rest of the gesture coming to this view.
      return true;
   }

   public void surfaceCreated(SurfaceHolder holder) {
      mThread.setRunning(true);
      mThread.start();
   }

   public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
      mThread.setSurfaceSize(width, height);
   }

   public void surfaceDestroyed(SurfaceHolder holder) {
      mThread.setRunning(false);
      boolean retry = true;
      // Keeps joining through interrupts, so the thread has ended before the surface is gone.
      while(retry)
      {
         try {
            mThread.join();
            retry = false;
         } catch (InterruptedException e) {
         }
      }
   }
}
