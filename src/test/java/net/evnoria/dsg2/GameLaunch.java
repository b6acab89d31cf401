/*
 * Drives the game without a device. The Robolectric activity sets up the view, and the test calls
 * the surface callbacks itself so the real thread starts with a 640x960 size. After three seconds
 * it draws one frame into a bitmap of that size. Stopping the surface at the end joins the thread,
 * so the run can finish.
 */
package net.evnoria.dsg2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.view.SurfaceHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start, with Robolectric as the host: it plays the surface's part, lets the game thread run
 * for a few seconds, saves the current frame as target/screen.png and prints the score and the
 * best. Run by the README's start command; the default test run skips it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameLaunch {

   @Test
   public void play() throws Exception {
      GameActivity activity = Robolectric.setupActivity(GameActivity.class);
      LunarView view = activity.findViewById(R.id.lunar);
      SurfaceHolder holder = view.getHolder();
      view.surfaceCreated(holder);
      view.surfaceChanged(holder, PixelFormat.RGBA_8888, 640, 960);
      Thread.sleep(3000);

      Bitmap screen = Bitmap.createBitmap(640, 960, Bitmap.Config.ARGB_8888);
      // Takes the holder's lock as doFrame does, so the running game thread can't update the game
      // during this draw.
      synchronized (holder) {
         view.getThread().doDraw(new Canvas(screen));
      }
      try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
         screen.compress(Bitmap.CompressFormat.PNG, 100, out);
      }
      System.out.println("score " + LunarThread.mCurrentScore + ", best " + LunarThread.mLocalHighScore);
      view.surfaceDestroyed(holder);
   }
}
