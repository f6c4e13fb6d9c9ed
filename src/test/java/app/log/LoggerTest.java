package app.log;

import static org.junit.Assert.assertEquals;

import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

    @Test
    public void loadsAndAnnouncesEachTagOnceWhileDebugLoggingIsOn() {
        // The class registers its own tag while it initialises, before logTag is set, so that
        // first check is made under a null tag.
        ShadowLog.setLoggable(null, Log.DEBUG);
        ShadowLog.setLoggable("mobiLog", Log.DEBUG);
        assertEquals("mobiLog", Logger.logTag);
        assertEquals("mobiNet", Logger.registerTag("Net"));
        assertEquals("mobiNet", Logger.registerTag("Net"));
        assertEquals(1, ShadowLog.getLogsForTag("mobiLog").size());
        assertEquals("Log tag: mobiNet", ShadowLog.getLogsForTag("mobiLog").get(0).msg);
    }
}
