/*
 * Calls DrawableContainer's non-public setConstantState through reflection, looking the method up
 * once and caching it in static fields. It returns true only when the invoke itself completes
 * without throwing.
 */
package app.example;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;

import java.lang.reflect.Method;

public final class DrawableStateHelper {
   private static boolean methodLookedUp;
   private static Method constantStateMethod;

   public static boolean setContainerState(DrawableContainer drawableContainer, Drawable.ConstantState constantState) {
      boolean result = false;
      // methodLookedUp is set even when the lookup fails, so later calls skip the lookup and
      // return false at once.
      if (!methodLookedUp) {
         try {
             constantStateMethod = DrawableContainer.class.getDeclaredMethod("setConstantState", DrawableContainer.DrawableContainerState.class);
             // Needed because setConstantState is not public API.
             constantStateMethod.setAccessible(true);
         } catch (NoSuchMethodException ignored) {
         }
         methodLookedUp = true;
      }

      if (constantStateMethod != null) {
            try {
               constantStateMethod.invoke(drawableContainer, constantState);
               result = true;
            } catch (Exception ignored) {
            }
      }

      return result;
   }
}
