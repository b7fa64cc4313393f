package app.example;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppHelpersTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void appPrefsStoreReadAndRemove() {
        AppPrefs.putString(context, "isActive", "true");
        assertEquals("true", AppPrefs.getString2(context, "isActive"));
        AppPrefs.remove(context, "isActive");
        assertEquals("", AppPrefs.getString2(context, "isActive"));
    }

    @Test
    public void totalCoinsReadsTheStoredBalanceAndZeroWhenNone() {
        assertEquals(0, AppUtils.getTotalCoins(context));
        context.getSharedPreferences("TotelCoinStore", Context.MODE_PRIVATE).edit()
                .putString("TotelCoinStore_value", "5400").commit();
        assertEquals(5400, AppUtils.getTotalCoins(context));
    }

    @Test
    public void preferenceFlagsReadFalseUntilSet() {
        PreferenceFlags.init(context);
        assertFalse(PreferenceFlags.readFlag("ISLOCK"));
        PreferenceFlags.setBoolean("ISLOCK", true);
        assertTrue(PreferenceFlags.readFlag("ISLOCK"));
    }

    @Test
    public void decryptDesGivesBackItsInputWhenItCannotDecrypt() {
        assertEquals("not base64 des", AppUtils.decryptDes(context.getPackageName(), "not base64 des"));
    }

    @Test
    public void deviceInfoCarriesTheDeviceFields() {
        String info = AppUtils.getDeviceInfo(context, true);
        assertTrue(info.startsWith("device_type=android||device_name="));
        assertTrue(info.contains("||udid="));
    }
}
