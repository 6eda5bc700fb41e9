/*
 * Recycles byte arrays under a total byte limit. Every pooled array sits in two lists, one by
 * return order for eviction and one sorted by length for lookup, and both must always hold the
 * same arrays.
 */
package network;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ByteArrayPool {
    private final List buffersByLastUse = new ArrayList();
    private final List buffersBySize = new ArrayList(64);
    private int currentSize = 0;
    private final int sizeLimit;
    protected static final Comparator comparator = new Comparator() {
        public int compareByLength(byte[] left, byte[] right) {
            return left.length - right.length;
        }

        public int compare(Object left, Object right) {
            return this.compareByLength((byte[])left, (byte[])right);
        }
    };

    public ByteArrayPool(int sizeLimit) {
        this.sizeLimit = sizeLimit;
    }

    private synchronized void trim() {
        while(this.currentSize > this.sizeLimit) {
            // Evicts the oldest-returned array first.
            byte[] toRemove = (byte[])this.buffersByLastUse.remove(0);
            this.buffersBySize.remove(toRemove);
            this.currentSize -= toRemove.length;
        }

    }

    /**
     * Hands out the smallest pooled array of at least len bytes, possibly longer: with 100 and 500
     * pooled, len 200 gets the 500 one.
     */
    public synchronized byte[] getBuffer(int len) {
        for(int i = 0; i < this.buffersBySize.size(); ++i) {
            byte[] buf = (byte[])this.buffersBySize.get(i);
            if (buf.length >= len) {
                this.currentSize -= buf.length;
                this.buffersBySize.remove(i);
                // Arrays compare by identity, so this removes exactly this array.
                this.buffersByLastUse.remove(buf);
                return buf;
            }
        }

        return new byte[len];
    }

    public synchronized void returnBuffer(byte[] buf) {
        if (buf != null && buf.length <= this.sizeLimit) {
            this.buffersByLastUse.add(buf);
            int pos = Collections.binarySearch(this.buffersBySize, buf, comparator);
            if (pos < 0) {
                // A miss returns -(insertion point) - 1, e.g. -3 becomes index 2.
                pos = -pos - 1;
            }

            this.buffersBySize.add(pos, buf);
            this.currentSize += buf.length;
            this.trim();
        }
    }
}
