/*
 * Calls l's one-letter methods in fixed sequences and asserts the resulting toString text, sizes
 * and lookups by key and by index; the third test sizes its start with c.a.
 */
package android.support.v4.h;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class SparseMapTest {

    @Test
    public void putAppendGetRemoveIndexClearCloneAndToString() {
        l<String> map = new l<>();
        map.b(5, "e");
        map.b(1, "a");
        map.c(9, "i");

        // Keys went in as 5, 1, 9, yet the expected text lists them in ascending order.
        assertEquals("{1=a, 5=e, 9=i}", map.toString());
        assertEquals(3, map.b());
        assertEquals("e", map.a(5));
        assertEquals("none", map.a(7, "none"));
        assertEquals(5, map.d(1));
        assertEquals("i", map.e(2));

        map.c(5);
        assertNull(map.a(5));
        assertEquals(2, map.b());

        l<String> copy = map.a();
        map.c();
        assertEquals(0, map.b());
        assertEquals("{}", map.toString());
        assertEquals("{1=a, 9=i}", copy.toString());

        l<Object> self = new l<>();
        // A map that holds itself must print a placeholder instead of recursing into its own
        // toString.
        self.b(1, self);
        assertEquals("{1=(this Map)}", self.toString());
    }

    @Test
    public void removedSlotsReadAsAbsentAreReusedAndCompactedAway() {
        l<String> map = new l<>();
        for (int key = 1; key <= 6; key++) {
            map.b(key, "v" + key);
        }
        map.b(2);
        map.c(4);
        assertEquals("x", map.a(2, "x"));

        map.b(2, "again");
        assertEquals(5, map.b());
        assertEquals("{1=v1, 2=again, 3=v3, 5=v5, 6=v6}", map.toString());
        // Index 3 of the remaining keys 1, 2, 3, 5, 6 is key 5.
        assertEquals(5, map.d(3));
        assertEquals("v5", map.e(3));
    }

    @Test
    public void fullArraysCompactBeforeGrowingAndGrowInOrder() {
        l<Integer> map = new l<>(2);
        // c.a(2) turns 2*4=8 bytes into 32-12=20, so capacity is 5 and the loop puts keys 0, 10,
        // 20, 30, 40 with values 0 to 4.
        int capacity = c.a(2);
        for (int key = 0; key < capacity; key++) {
            map.b(key * 10, key);
        }
        map.b(10);
        map.b(30);
        map.b(15, 15);
        map.c(5, 5);
        assertEquals("{0=0, 5=5, 15=15, 20=2, 40=4}", map.toString());

        l<Integer> grown = new l<>(0);
        // Inserting 50 down to 1 from capacity 0 must still leave index i holding key i+1.
        for (int key = 50; key > 0; key--) {
            grown.c(key, key);
        }
        assertEquals(50, grown.b());
        for (int i = 0; i < 50; i++) {
            assertEquals(i + 1, grown.d(i));
            assertEquals(Integer.valueOf(i + 1), grown.e(i));
        }
    }
}
