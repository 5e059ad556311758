/*
 * Stores each value type through SpHelper on the application context, reads it back, and checks
 * that a non-serializable object is dropped.
 */
package com.velnelin.domestic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SpHelperTest {
    @Test
    public void valuesComeBackAsStoredAndUnserializableObjectsAreNotStored() throws Exception {
        TestState.reset();
        Context context = RuntimeEnvironment.getApplication();
        Set<String> set = new HashSet<>(Arrays.asList("a", "b"));
        // A List copy of the set, stored as an object rather than as a string set.
        List<String> list = new ArrayList<>(set);
        SpHelper.saveBoolean(context, "bool", true);
        SpHelper.saveString(context, "string", "text");
        SpHelper.saveInt(context, "int", 7);
        // 2 to the 40th is beyond the int range, so a long cut down to an int would fail the
        // check.
        SpHelper.saveLong(context, "long", 1L << 40);
        SpHelper.saveStringSet(context, "set", set);
        SpHelper.saveObject(context, "list", list);
        // Thread is not Serializable, so saving it must store nothing.
        SpHelper.saveObject(context, "thread", new Thread());

        assertEquals(true, SpHelper.getBoolean(context, "bool", false));
        assertEquals("text", SpHelper.getString(context, "string", null));
        assertEquals(7, SpHelper.getInt(context, "int", 0));
        assertEquals(1L << 40, SpHelper.getLong(context, "long", 0));
        assertEquals(set, SpHelper.getStringSet(context, "set", null));
        assertEquals(list, SpHelper.getObject(context, "list", List.class));
        assertNull(SpHelper.getObject(context, "thread", Thread.class));
        // Not even a string is left under its key.
        assertNull(SpHelper.getString(context, "thread", null));
    }
}
