/* EnumEntries backed by the array from values(). */
package unnamed;

import java.util.AbstractList;

public final class EnumEntriesList<E> extends AbstractList<E> implements EnumEntries<E> {
    private final E[] entries;

    public EnumEntriesList(E[] entries) {
        this.entries = entries;
    }

    @Override
    public E get(int index) {
        return entries[index];
    }

    @Override
    public int size() {
        return entries.length;
    }
}
