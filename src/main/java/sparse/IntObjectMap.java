package sparse;

/**
 * IntObjectMap maps integers to Objects. Unlike a normal array of Objects,
 * there can be gaps in the indices. It avoids auto-boxing keys and its data
 * structure doesn't rely on an extra entry object for each mapping.
 *
 * <p>Note that this container keeps its mappings in an array data structure,
 * using a binary search to find keys.</p>
 *
 * <p>When removing keys, instead of compacting its array immediately, it leaves the
 * removed entry marked as deleted. The entry can then be re-used for the same key, or
 * compacted later in a single garbage collection step of all removed entries. This garbage
 * collection is performed when the array needs to be grown or the map size, keys or
 * entry values are retrieved.</p>
 *
 * <p>It is possible to iterate over the items in this container using
 * {@link #keyAt(int)} and {@link #valueAt(int)}. Iterating over the keys using
 * <code>keyAt</code> with ascending values of the index will return the
 * keys in ascending order, or the values corresponding to the keys in ascending
 * order in the case of <code>valueAt(int)</code>.</p>
 */
public class IntObjectMap implements Cloneable {
    /**
     * Marks removed slots. It is private and compared by identity, so no caller value can be
     * mistaken for it.
     */
    private static final Object TOMBSTONE = new Object();

    /**
     * True while tombstones may sit below count; count then includes deleted slots.
     */
    private boolean needsGc = false;

    private int count;
    /**
     * keys[0..count) is strictly ascending; tombstoned slots keep their key until gc.
     */
    private int[] keys;
    private Object[] values;

    /**
     * Creates a new IntObjectMap containing no mappings.
     */
    public IntObjectMap() {
        this(10);
    }

    /**
     * Removes all of the elements marked as deleted from the array. All remaining
     * elements move to lower indices in the arrays, though the order of
     * the remaining elements is not disturbed.
     */
    private void gc() {
        // Compacts in place with o as the next write slot; values [A, T, B] become [A, B] and
        // count drops from 3 to 2. Vacated value slots are nulled; stale keys beyond count are
        // harmless.
        int n = this.count;
        int o = 0;
        int[] keys = this.keys;
        Object[] values = this.values;

        for (int i = 0; i < n; i++) {
            Object val = values[i];
            if (val != TOMBSTONE)  {
                if (i != o) {
                    keys[o] = keys[i];
                    values[o] = val;
                    values[i] = null;
                }
                o++;
            }
        }

        this.needsGc = false;
        this.count = o;
    }

    /**
     * Adds a mapping from the specified key to the specified value,
     * replacing the previous mapping from the specified key if there
     * was one.
     *
     * @param key the key to set.
     * @param value the value to put at the specified key.
     */
    public void put(int key, Object value) {
        int count = this.count;
        // Only a key above the current largest can be appended. Equal or smaller keys go through
        // insert, which replaces or keeps the order.
        if (count != 0 && key <= this.keys[count-1]) {
            insert(key, value);
            return;
        }
        // Compaction happens only when full, so freed slots are reused before growing.
        if (this.needsGc && count >= this.keys.length) {
            gc();
        }

        // gc may have lowered count.
        count = this.count;
        if (count >= this.keys.length) {
            int n = ContainerHelpers.idealIntArraySize(count + 1);

            int[] nkeys = new int[n];
            Object[] nvalues = new Object[n];

            // New trailing slots start as 0 and null.
            System.arraycopy(this.keys, 0, nkeys, 0, this.keys.length);
            System.arraycopy(this.values, 0, nvalues, 0, this.values.length);

            this.keys = nkeys;
            this.values = nvalues;
        }

        // Order holds because key exceeds keys[count-1].
        this.keys[count] = key;
        this.values[count] = value;
        this.count = count + 1;
    }

    /**
     * Removes all key-value mappings from this IntObjectMap.
     */
    public void clear() {
        int size = this.count;
        Object[] values = this.values;

        // Values are nulled to drop references; stale keys are hidden by count = 0.
        for (int i = 0; i < size; i++) {
            values[i] = null;
        }

        this.count = 0;
        this.needsGc = false;
    }

    @Override
    public IntObjectMap clone() {
        // Copies both arrays, but the stored values themselves are shared. count and needsGc come
        // from super.clone.
        IntObjectMap clone = null;
        try {
            clone = (IntObjectMap) super.clone();
            clone.keys = this.keys.clone();
            clone.values = this.values.clone();
        } catch (CloneNotSupportedException cnse) {
            throw new AssertionError(cnse);
        }
        return clone;
    }

    /**
     * Gets the Object mapped from the specified key, or <code>null</code>
     * if no such mapping has been made.
     *
     * @param key The key of the item to search for.
     * @return The item mapped to the given key, or <code>null</code> if the
     * key was not found.
     */
    public Object get(int key) {
        return getOrDefault(key, null);
    }

    /**
     * Gets the Object mapped from the specified key, or the specified Object
     * if no such mapping has been made.
     *
     * @param key The key of the item to search for.
     * @param valueIfKeyNotFound The value to return if no mapping is found.
     * @return The object mapped to the given key, or the value given by
     * valueIfKeyNotFound if the key was not found.
     */
    public Object getOrDefault(int key, Object valueIfKeyNotFound) {
        // No gc here; a tombstoned key is still found, so it is treated as missing.
        int i = ContainerHelpers.binarySearch(this.keys, this.count, key);

        // An explicitly stored null is returned as null, not replaced by the default.
        if (i < 0 || this.values[i] == TOMBSTONE) {
            return valueIfKeyNotFound;
        } else {
            return this.values[i];
        }
    }

    /**
     * Given an index in the range <code>0...size()-1</code>, returns
     * the key from the <code>index</code>th key-value mapping that this
     * IntObjectMap stores.
     *
     * <p>The keys corresponding to indices in ascending order are guaranteed to
     * be in ascending order, e.g., <code>keyAt(0)</code> will return the
     * smallest key and <code>keyAt(size()-1)</code> will return the largest
     * key.</p>
     *
     * @param index The index of the key to be returned.
     * @return The key stored at the given index.
     * @see #size()
     * @see #valueAt(int)
     */
    public int keyAt(int index) {
        if (this.needsGc) {
            gc();
        }

        return this.keys[index];
    }

    /**
     * Inserts a key-value mapping into this IntObjectMap.
     * If the mapping already exists, the new key-value pair
     * will replace the old mapping but the key will remain at its
     * original placement in the map.
     *
     * @param key The key to add.
     * @param value The value to add.
     */
    public void insert(int key, Object value) {
        int i = ContainerHelpers.binarySearch(this.keys, this.count, key);

        if (i >= 0) {
            this.values[i] = value;
        } else {
            // Insertion point: keys [2, 5, 9] with key 6 gives i = 2.
            i = ~i;

            // A tombstone at the insertion point can be reused in place. The previous key is below
            // key and the tombstone's key above it, so order holds.
            if (i < this.count && this.values[i] == TOMBSTONE) {
                this.keys[i] = key;
                this.values[i] = value;
                return;
            }

            if (this.needsGc && this.count >= this.keys.length) {
                gc();

                // Search again because indices may have changed.
                i = ~ContainerHelpers.binarySearch(this.keys, this.count, key);
            }

            if (this.count >= this.keys.length) {
                int n = ContainerHelpers.idealIntArraySize(this.count + 1);

                int[] nkeys = new int[n];
                Object[] nvalues = new Object[n];

                System.arraycopy(this.keys, 0, nkeys, 0, this.keys.length);
                System.arraycopy(this.values, 0, nvalues, 0, this.values.length);

                this.keys = nkeys;
                this.values = nvalues;
            }

            // Shift the tail right by one to open slot i.
            if (this.count - i != 0) {
                System.arraycopy(this.keys, i, this.keys, i + 1, this.count - i);
                System.arraycopy(this.values, i, this.values, i + 1, this.count - i);
            }

            this.keys[i] = key;
            this.values[i] = value;
            this.count++;
        }
    }

    /**
     * Removes the mapping from the specified key, if there was any.
     *
     * @param key The key of the mapping to remove.
     */
    public void remove(int key) {
        int i = ContainerHelpers.binarySearch(this.keys, this.count, key);

        // An absent key is a no-op. Removing twice leaves the entry marked once.
        if (i >= 0) {
            if (this.values[i] != TOMBSTONE) {
                this.values[i] = TOMBSTONE;
                this.needsGc = true;
            }
        }
    }

    /**
     * Returns the number of key-value mappings that this IntObjectMap
     * currently stores.
     *
     * @return The number of mappings being stored.
     */
    public int size() {
        // size, keyAt and valueAt compact first, so indices skip deleted entries.
        if (this.needsGc) {
            gc();
        }

        return this.count;
    }

    /**
     * Given an index in the range <code>0...size()-1</code>, returns
     * the value from the <code>index</code>th key-value mapping that this
     * IntObjectMap stores.
     *
     * <p>The values corresponding to indices in ascending order are guaranteed
     * to be associated with keys in ascending order, e.g., <code>valueAt(0)</code>
     * will return the value associated with the smallest key and <code>valueAt(size()-1)</code>
     * will return the value associated with the largest key.</p>
     *
     * @param index The index of the value to return.
     * @return The value stored at the given index.
     * @see #size()
     * @see #keyAt(int)
     */
    public Object valueAt(int index) {
        if (this.needsGc) {
            gc();
        }

        return this.values[index];
    }

    /**
     * Returns a string representation of this IntObjectMap of the form
     * <code>{key1=value1, key2=value2, ...}</code>.
     */
    @Override
    public String toString() {
        // size() compacts, so count and the keyAt/valueAt calls below see no tombstones.
        if (size() <= 0) {
            return "{}";
        }

        // Capacity is only a hint; the builder grows as needed.
        StringBuilder buf = new StringBuilder(this.count * 28);
        buf.append('{');

        for (int i = 0; i < this.count; i++) {
            if (i > 0) {
                buf.append(", ");
            }

            buf.append(keyAt(i));
            buf.append('=');

            Object value = valueAt(i);
            // A map holding itself would otherwise recurse without end.
            if (value != this) {
                buf.append(value);
            } else {
                buf.append("(this Map)");
            }
        }
        buf.append('}');
        return buf.toString();
    }

    /**
     * Creates a new IntObjectMap containing no mappings that will not
     * require any additional memory allocation to store the specified
     * number of mappings.
     *
     * @param initialCapacity The number of mappings that the new map
     * should be able to store before having to grow.
     */
    public IntObjectMap(int initialCapacity) {
        // Zero capacity shares the empty arrays; the first put grows them.
        if (initialCapacity == 0) {
            this.keys = ContainerHelpers.EMPTY_INTS;
            this.values = ContainerHelpers.EMPTY_OBJECTS;
        } else {
            int n = ContainerHelpers.idealIntArraySize(initialCapacity);

            this.keys = new int[n];
            this.values = new Object[n];
        }
    }
}
