/*
 * Runs under Robolectric to pin two AppUtils helpers. decryptDes, given the package name as its
 * first argument, returns its input unchanged when it cannot decrypt it. md5 gives one fixed hex
 * digest for a string that holds a non-ASCII character.
 */
package app.example;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AppHelpersTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void decryptDesGivesBackItsInputWhenItCannotDecrypt() {
        assertEquals("not base64 des", AppUtils.decryptDes(context.getPackageName(), "not base64 des"));
    }

    @Test
    public void md5HashesEveryByteOfANonAsciiString() {
        assertEquals("07117fe4a1ebd544965dc19573183da2", AppUtils.md5("caf\u00e9"));
    }
}
