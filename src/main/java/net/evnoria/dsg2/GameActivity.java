/*
 * Sets the layout holding the LunarView, gives that view's thread a DinSorGod built from this
 * activity and the view, then starts the first throw.
 */
package net.evnoria.dsg2;

import android.app.Activity;
import android.os.Bundle;

/**
 * The start: shows the LunarView, hands its thread a DinSorGod and starts the first throw.
 */
public class GameActivity extends Activity {

   public static GameActivity mGameActivityInstance;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      mGameActivityInstance = this;
      setContentView(R.layout.surface_view_overlay);
      LunarView lunarView = findViewById(R.id.lunar);
      lunarView.getThread().setDinSorGod(new DinSorGod(this, lunarView, this));
      // newGame needs the DinSorGod set first, since it changes that object's state.
      lunarView.getThread().newGame();
   }
}
