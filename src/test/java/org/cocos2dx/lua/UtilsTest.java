/*
 * Robolectric tests of Utils: it reads meta-data values from the app's manifest, splits
 * comma-separated tag strings, and keeps a bind flag with its channel id and a log text that
 * persist between calls on the same context.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void metaValueIsReadFromTheManifest() {
        Bundle metaData = new Bundle();
        metaData.putString("api_key", "k-123");
        // Replacing the package's meta-data through the shadow package manager is how the test
        // gives Utils its manifest values.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData = metaData;
        assertEquals("k-123", Utils.getMetaValue(context, "api_key"));
        // A missing key or a null key gives null rather than an exception.
        assertNull(Utils.getMetaValue(context, "absent"));
        assertNull(Utils.getMetaValue(context, null));
    }

    @Test
    public void tagListSplitsOnCommas() {
        // Consecutive commas keep an empty element between them, while an empty or null string
        // gives null rather than an empty list.
        assertEquals(Arrays.asList("vip", "", "eu"), Utils.getTagsList("vip,,eu"));
        assertEquals(Arrays.asList("solo"), Utils.getTagsList("solo"));
        assertNull(Utils.getTagsList(""));
        assertNull(Utils.getTagsList(null));
    }

    @Test
    public void bindFlagAndLogTextAreKeptInThePreferences() {
        assertFalse(Utils.hasBind(context));
        Utils.setBind(context, true, "channel-7");
        assertTrue(Utils.hasBind(context));
        // The channel id passed to setBind can be read back without a context.
        assertEquals("channel-7", Utils.getPustBindid());
        // Passing false clears the flag even with the same channel.
        Utils.setBind(context, false, "channel-7");
        assertFalse(Utils.hasBind(context));

        // Before anything is stored, the log text is an empty string, not null.
        assertEquals("", Utils.getLogText(context));
        Utils.setLogText(context, "bound channel-7");
        assertEquals("bound channel-7", Utils.getLogText(context));
    }
}
