/* The parts of a device row's subtitle. */
package unnamed;

import java.util.ArrayList;

public final class LabelList extends ArrayList<String> {
    public LabelList(int capacity) {
        super(capacity);
    }
}
