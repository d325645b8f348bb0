/*
 * Serializable mutable holder for one boolean; toString prints its value.
 */
package reflection;

import java.io.Serializable;

public final class BooleanRef implements Serializable {
    public boolean value;

    @Override
    public final String toString() {
        return String.valueOf(value);
    }
}
