/*
 * Serializable mutable holder for one object; toString prints null when empty.
 */
package reflection;

import java.io.Serializable;

public final class ObjectRef implements Serializable {
    public Object value;

    @Override
    public final String toString() {
        return String.valueOf(value);
    }
}
