package reflection;

import functions.BaseFunction;

/**
 * Implemented by objects that can return a BaseFunction view of themselves.
 */
public interface ReflectionProvider {
    BaseFunction getReflection();
}
