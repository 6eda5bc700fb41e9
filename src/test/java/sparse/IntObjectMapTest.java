/*
 * Unit tests of IntObjectMap, which maps int keys to objects and reads them back by index in
 * ascending key order. The tests cover ordering under shuffled inserts beyond the initial
 * capacity, removal that hides a key until indexed reads, reuse of a removed slot, getOrDefault
 * with a stored null, and clone, clear and toString.
 */
package sparse;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class IntObjectMapTest {

    @Test
    public void keysStayAscendingWhateverTheInsertOrderAndPastCapacity() {
        // With an initial capacity of 0, the thirteen puts must grow the storage.
        IntObjectMap map = new IntObjectMap(0);
        int[] keys = {50, 10, 40, 20, 30, 60, 5, 45, 15, 25, 35, 55, 1};
        for (int key : keys) {
            map.put(key, "v" + key);
        }
        // Putting key 20 again keeps the size at 13 and changes only its value.
        map.put(20, "twenty");
        assertEquals(keys.length, map.size());
        for (int i = 1; i < map.size(); i++) {
            assertEquals(true, map.keyAt(i - 1) < map.keyAt(i));
        }
        assertEquals(1, map.keyAt(0));
        assertEquals("v60", map.valueAt(map.size() - 1));
        assertEquals("twenty", map.get(20));
        assertNull(map.get(21));
    }

    @Test
    public void removeHidesTheKeyAndCompactsBeforeIndexedReads() {
        IntObjectMap map = new IntObjectMap();
        map.put(1, "a");
        map.put(2, "b");
        map.put(3, "c");
        // Removing a key twice, or removing one never added, changes nothing else.
        map.remove(2);
        map.remove(2);
        map.remove(99);
        assertNull(map.get(2));
        assertEquals("dflt", map.getOrDefault(2, "dflt"));
        assertEquals(2, map.size());
        // After key 2 is removed, index 1 holds key 3, so indexed reads see no gap.
        assertEquals(3, map.keyAt(1));
        assertEquals("c", map.valueAt(1));

        // a removed slot is reused by a key that fits there
        map.remove(3);
        map.insert(2, "again");
        assertEquals("{1=a, 2=again}", map.toString());

        // an explicitly stored null is not replaced by the default
        map.put(7, null);
        assertNull(map.getOrDefault(7, "dflt"));
    }

    @Test
    public void cloneIsIndependentAndToStringNamesItself() {
        IntObjectMap map = new IntObjectMap();
        assertEquals("{}", map.toString());
        map.put(1, "a");
        // The copy and the original change separately afterwards: put on the copy and remove on
        // the original do not affect each other.
        IntObjectMap copy = map.clone();
        copy.put(2, "b");
        map.remove(1);
        assertEquals("{}", map.toString());
        assertEquals("{1=a, 2=b}", copy.toString());
        copy.put(3, copy);
        // A map that holds itself prints (this Map) for that value instead of recursing.
        assertEquals("{1=a, 2=b, 3=(this Map)}", copy.toString());
        copy.clear();
        assertEquals(0, copy.size());
    }
}
