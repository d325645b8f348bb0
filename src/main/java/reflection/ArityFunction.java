/*
 * A BaseFunction that also reports an integer arity through getArity.
 */
package reflection;

import functions.BaseFunction;

public interface ArityFunction extends BaseFunction {
    int getArity();
}
