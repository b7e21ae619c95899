/*
 * Maps int keys to objects using two parallel arrays: keys in c_3 and values in d, of which only
 * the first e slots are in use. Keys stay in ascending order because b(int, E) inserts at the
 * position its lookup reports and shifts the tail right, and c(int, E) appends only keys larger
 * than the last one. Removing an entry only puts the marker a in its value slot and sets b, and
 * d() later squeezes marked slots out. Methods that report a size or read by position compact
 * first, and both put paths compact before growing a full array.
 */
package android.support.v4.h;

public class l<E> implements Cloneable {

    // Marker for slots whose entry was removed but not yet compacted.
    private static final Object a = new Object();
    private int[] c_3;
    private Object[] d;
    /**
     * Set while some slot among the first e holds the marker a; cleared by d() and c().
     */
    private boolean b = false;
    /**
     * Count of used slots, including marked ones until d() drops them.
     */
    private int e;

    public l() {
        this(10);
    }

    public l(int initialCapacity) {
        // A zero capacity takes both arrays from c instead of allocating. Any other request is
        // passed through c.a first, and that result sets both lengths.
        if (initialCapacity == 0) {
            this.c_3 = c.a;
            this.d = c.c;
        } else {
            initialCapacity = c.a(initialCapacity);
            this.c_3 = new int[initialCapacity];
            this.d = new Object[initialCapacity];
        }

        this.e = 0;
    }

    // Compacts the arrays, dropping the entries marked as deleted.
    private void d() {
        int size = this.e;
        int kept = 0;
        int[] keys = this.c_3;
        Object[] values = this.d;

        // Slides each live entry down to the next free position, so order is kept. With keys [1,
        // 2, 3] and values [x, a, z], slot 1 is skipped, 3 and z move into slot 1, slot 2's value
        // is nulled so it holds no reference, and e becomes 2.
        for (int i = 0; i < size; ++i) {
            Object value = values[i];
            if (value != a) {
                if (i != kept) {
                    keys[kept] = keys[i];
                    values[kept] = value;
                    values[i] = null;
                }

                ++kept;
            }
        }

        this.b = false;
        this.e = kept;
    }

    public l<E> a() {
        l copy = null;

        try {
            // super.clone copies fields only, so both arrays are cloned to keep puts and removals
            // on the copy off this map; the stored values are still shared.
            copy = (l) super.clone();
            copy.c_3 = (int[]) c_3.clone();
            copy.d = (Object[]) d.clone();
        } catch (CloneNotSupportedException e) {
            // no-op
        }

        return copy;
    }

    public E a(int mKey) {
        return this.a(mKey, null);
    }

    @SuppressWarnings("unchecked")
    public E a(int mKey, E valueIfKeyNotFound) {
        // A non-negative result is the slot holding the key. A slot holding the marker counts as
        // absent and yields the default.
        int index = c.a(this.c_3, this.e, mKey);
        return index >= 0 && this.d[index] != a ? (E) this.d[index] : valueIfKeyNotFound;
    }

    public int b() {
        if (this.b) {
            this.d();
        }

        return this.e;
    }

    public void b(int mKey) {
        int index = c.a(this.c_3, this.e, mKey);
        // The key stays in c_3, so a later put of the same key lands in this slot and overwrites
        // the marker.
        if (index >= 0 && this.d[index] != a) {
            this.d[index] = a;
            this.b = true;
        }
    }

    public void b(int mKey, E mValue) {
        int index = c.a(this.c_3, this.e, mKey);
        if (index >= 0) {
            this.d[index] = mValue;
        } else {
            // Complementing a negative lookup result gives the position where the key belongs. If
            // that slot is marked deleted, the key fits there in order and is written in place.
            index = ~index;
            if (index < this.e && this.d[index] == a) {
                this.c_3[index] = mKey;
                this.d[index] = mValue;
            } else {
                // Compaction runs only when the arrays are full. It moves entries, so the
                // insertion position is looked up again.
                if (this.b && this.e >= this.c_3.length) {
                    this.d();
                    index = ~c.a(this.c_3, this.e, mKey);
                }

                if (this.e >= this.c_3.length) {
                    int n = c.a(this.e + 1);
                    int[] nkeys = new int[n];
                    Object[] nvalues = new Object[n];
                    System.arraycopy(this.c_3, 0, nkeys, 0, this.c_3.length);
                    System.arraycopy(this.d, 0, nvalues, 0, this.d.length);
                    this.c_3 = nkeys;
                    this.d = nvalues;
                }

                // Opens the slot by shifting the tail right. Inserting 7 into keys [2, 5, 9] gives
                // position 2, so 9 moves to slot 3 and the keys become [2, 5, 7, 9].
                if (this.e - index != 0) {
                    System.arraycopy(this.c_3, index, this.c_3, index + 1, this.e - index);
                    System.arraycopy(this.d, index, this.d, index + 1, this.e - index);
                }

                this.c_3[index] = mKey;
                this.d[index] = mValue;
                ++this.e;
            }
        }
    }

    /**
     * Nulls only the values so they can be collected; keys and array lengths stay, and e = 0 marks
     * every slot unused.
     */
    public void c() {
        int n = this.e;
        Object[] values = this.d;

        for (int i = 0; i < n; ++i) {
            values[i] = null;
        }

        this.e = 0;
        this.b = false;
    }

    public void c(int mKey) {
        this.b(mKey);
    }

    public void c(int mKey, E mValue) {
        // A key not above the current last one could break the order, so it goes through the
        // ordered put instead.
        if (this.e != 0 && mKey <= this.c_3[this.e - 1]) {
            this.b(mKey, mValue);
        } else {
            if (this.b && this.e >= this.c_3.length) {
                this.d();
            }

            int pos = this.e;
            if (pos >= this.c_3.length) {
                int n = c.a(pos + 1);
                int[] nkeys = new int[n];
                Object[] nvalues = new Object[n];
                System.arraycopy(this.c_3, 0, nkeys, 0, this.c_3.length);
                System.arraycopy(this.d, 0, nvalues, 0, this.d.length);
                this.c_3 = nkeys;
                this.d = nvalues;
            }

            this.c_3[pos] = mKey;
            this.d[pos] = mValue;
            ++pos;
            this.e = pos;
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return this.a();
    }

    /**
     * Compacts first, so positions 0 to b() - 1 refer to live entries only.
     */
    public int d(int mIndex) {
        if (this.b) {
            this.d();
        }

        return this.c_3[mIndex];
    }

    @SuppressWarnings("unchecked")
    public E e(int mIndex) {
        if (this.b) {
            this.d();
        }

        return (E) this.d[mIndex];
    }

    @Override
    public String toString() {
        // b() compacts, so the loop over e below meets no marked slots; 28 characters per entry
        // only presizes the buffer.
        if (this.b() <= 0) {
            return "{}";
        } else {
            StringBuilder buffer = new StringBuilder(e * 28);
            buffer.append('{');

            for (int i = 0; i < this.e; ++i) {
                if (i > 0) {
                    buffer.append(", ");
                }

                int key = this.d(i);
                buffer.append(key);
                buffer.append('=');
                E value = this.e(i);
                // A value that is this map itself prints as "(this Map)" instead of calling this
                // toString again.
                if (value != this) {
                    buffer.append(value);
                } else {
                    buffer.append("(this Map)");
                }
            }

            buffer.append('}');
            return buffer.toString();
        }
    }
}
