/*
 * Static boolean flag store over the private "LOCKSCREEN" preferences file; init must run first,
 * as LockscreenStarter does before it starts its service.
 */
package app.example;

import android.content.Context;
import android.content.SharedPreferences;

public final class PreferenceFlags {
    private static SharedPreferences sp = null;

    /**
     * A missing key is first stored as false, so the first read of a flag returns false and
     * creates the key.
     */
    public static boolean readFlag(String value) {
        if (sp == null || !sp.contains(value)) {
            SharedPreferences.Editor ed = sp.edit(); // init the editor
            ed.putBoolean(value, false);
            ed.commit();
        }
        return sp.getBoolean(value, false);
    }

    public static void init(Context ctx) {
        sp = ctx.getSharedPreferences("LOCKSCREEN", Context.MODE_PRIVATE);
    }

    public static void setBoolean(String value, boolean flag) {
        // Before init, this write is silently skipped.
        if (sp != null) {
            SharedPreferences.Editor ed = sp.edit();
            ed.putBoolean(value, flag);
            ed.commit();
        }
    }

}
