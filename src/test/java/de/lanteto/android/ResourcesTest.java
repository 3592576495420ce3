/*
 * Checks that the resource table Robolectric loads and the generated R class agree. Every static
 * int field of R's nested classes becomes an id-to-"type/name" map. Each app id that resolves is
 * then named by its type and entry and compared with that map.
 */
package de.lanteto.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    /** Every resource in the built apk has the type and name that R.java gives its number. */
    @Test
    public void everyResourceInTheApkIsRJavasResource() throws Exception {
        Map<Integer, String> rJava = new HashMap<Integer, String>();
        for (Class<?> type : R.class.getDeclaredClasses()) {
            for (Field field : type.getDeclaredFields()) {
                if (field.getType() == int.class && Modifier.isStatic(field.getModifiers())) {
                    rJava.put(field.getInt(null), type.getSimpleName() + "/" + field.getName());
                }
            }
        }
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        List<String> wrong = new ArrayList<String>();
        int found = 0;
        // An id joins package 0x7f, a type and an entry: type 2 with entry 5 gives 0x7f020005.
        // Types 1 to 32 and entries below 2048 are probed.
        for (int type = 1; type <= 0x20; type++) {
            for (int entry = 0; entry < 0x800; entry++) {
                int id = 0x7f000000 | (type << 16) | entry;
                String name;
                try {
                    // R field names put underscores where a resource name has dots, so the entry
                    // name is changed the same way before comparing.
                    name = resources.getResourceTypeName(id) + "/"
                            + resources.getResourceEntryName(id).replace('.', '_');
                } catch (Resources.NotFoundException e) {
                    continue;
                }
                found++;
                if (!name.equals(rJava.get(id))) {
                    wrong.add(Integer.toHexString(id) + " is " + name + ", R.java: " + rJava.get(id));
                }
            }
        }
        // A scan that resolves almost nothing would leave wrong empty, so 100 or fewer resolved
        // ids also fails.
        assertTrue("resources found: " + found, found > 100);
        assertEquals(new ArrayList<String>(), wrong);
    }
}
