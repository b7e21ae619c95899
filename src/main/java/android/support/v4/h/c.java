package android.support.v4.h;

/**
 * Array helpers of the sparse map l.
 */
class c {

    static final int[] a = new int[0];
    static final Object[] c = new Object[0];

    /**
     * Array length to allocate for at least need int slots: the largest count that keeps the
     * allocation, with its 12-byte header, at a power of two.
     */
    static int a(int need) {
        int bytes = need * 4;
        for (int i = 4; i < 32; i++) {
            if (bytes <= (1 << i) - 12) {
                bytes = (1 << i) - 12;
                break;
            }
        }
        return bytes / 4;
    }

    /**
     * Binary search over the first size keys, which are sorted; returns the key's index, or
     * ~(insertion point) when the key is absent.
     */
    static int a(int[] keys, int size, int key) {
        int lo = 0;
        int hi = size - 1;

        while (lo <= hi) {
            int mid = (lo + hi) >>> 1;
            int midVal = keys[mid];

            if (midVal < key) {
                lo = mid + 1;
            } else if (midVal > key) {
                hi = mid - 1;
            } else {
                return mid;
            }
        }
        return ~lo;
    }
}
