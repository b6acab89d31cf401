/*
 * Stand-in for the Heyzap SDK, a sign-in and leaderboard service that no registry serves. It
 * reaches no server: it only logs under the tag HeyzapLib what the game hands it.
 */
package com.heyzap.sdk;

import android.content.Context;
import android.util.Log;

public class HeyzapLib {

   public static void submitScore(Context context, String score, String displayScore, String levelId) {
      Log.i("HeyzapLib", "submitScore " + score + " \"" + displayScore + "\" level " + levelId);
   }

   public static void unlockAchievement(Context context, String achievementId) {
      Log.i("HeyzapLib", "unlockAchievement " + achievementId);
   }
}
