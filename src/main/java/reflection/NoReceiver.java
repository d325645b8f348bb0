/*
 * Serializable marker class with a single shared instance, INSTANCE.
 */
package reflection;

import java.io.Serializable;

public final class NoReceiver implements Serializable {
    public static final NoReceiver INSTANCE = new NoReceiver();
}
