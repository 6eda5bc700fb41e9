/*
 * Shared by the sparse containers to size their backing arrays and find keys. idealIntArraySize
 * rounds a wanted int count up to the next allocation-friendly length, so growth happens in larger
 * steps. binarySearch finds a key in the sorted, used prefix of an array. Its negative result also
 * tells the caller where to insert the key, keeping the order.
 */
package sparse;

/**
 * Array helpers shared by the sparse containers.
 */
final class ContainerHelpers {
    /**
     * Shared zero-length arrays for empty containers, so an empty container needs no allocation of
     * its own.
     */
    static final int[] EMPTY_INTS = new int[0];
    static final Object[] EMPTY_OBJECTS = new Object[0];

    private ContainerHelpers() {
    }

    /**
     * Rounds an int array length up so that the array with its header fills a power-of-two
     * allocation.
     */
    static int idealIntArraySize(int need) {
        // Example: need 10 gives 40 bytes; the sizes tried are 4, 20, then 52, which fits, so the
        // result is 52 / 4 = 13.
        return idealByteArraySize(need * 4) / 4;
    }

    private static int idealByteArraySize(int need) {
        for (int i = 4; i < 32; i++) {
            if (need <= (1 << i) - 12) {
                return (1 << i) - 12;
            }
        }
        // A need larger than every candidate is returned unchanged.
        return need;
    }

    /**
     * Binary search over array[0..size); returns the index of value, or the bitwise complement of
     * the index where it would be inserted.
     */
    static int binarySearch(int[] array, int size, int value) {
        int lo = 0;
        int hi = size - 1;

        while (lo <= hi) {
            // The unsigned shift halves the sum correctly even if lo + hi overflows int.
            final int mid = (lo + hi) >>> 1;
            final int midVal = array[mid];

            if (midVal < value) {
                lo = mid + 1;
            } else if (midVal > value) {
                hi = mid - 1;
            } else {
                return mid;
            }
        }
        // Example: [2, 5, 9], size 3, value 6: lo moves to 2, hi to 1, so the result is ~2 = -3,
        // and the caller recovers insertion index 2 with ~result. Size 0 gives ~0 = -1.
        return ~lo;
    }
}
