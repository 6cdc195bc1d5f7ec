/* The entries of an enum, in declaration order, as a read-only list. */
package unnamed;

import java.util.List;

public interface EnumEntries<E> extends List<E> {
}
