package app.example;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppHelpersTest {

    private final Context context = RuntimeEnvironment.getApplication();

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
