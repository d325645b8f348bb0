/*
 * Serializable mutable holder for one int; toString prints its value.
 */
package reflection;

import java.io.Serializable;

public final class IntRef implements Serializable {
    public int value;

    @Override
    public final String toString() {
        return String.valueOf(value);
    }
}
