/*
 * Property reference whose computeReflection returns the object itself, so the cache in
 * PropertyReferenceImpl resolves to this instance. call runs throwIfUnsupported, which throws
 * UnsupportedOperationException when noReflection is set. Otherwise it throws
 * ReflectionUnavailableError, because the cached reflection is this same object.
 */
package reflection;

import errors.ReflectionUnavailableError;
import kreflect.ReflectedCallable;
import kreflect.ReflectedProperty;
import lambdas.TwoArgLambda;

public final class SyntheticPropertyReference extends PropertyReferenceImpl implements ReflectedProperty, TwoArgLambda {
    @Override
    public final ReflectedCallable computeReflection() {
        // Returning this makes getCachedReflection store the reference itself as its reflection.
        ReflectionAccess.factory.getClass();
        return this;
    }

    @Override
    public final Object call(Object obj, Object obj2) {
        throwIfUnsupported();
        throw null;
    }

    public final void throwIfUnsupported() {
        if (noReflection) {
            throw new UnsupportedOperationException("Kotlin reflection is not yet supported for synthetic Java properties. Please follow/upvote https://youtrack.jetbrains.com/issue/KT-55980");
        }
        ReflectedCallable reflected = getCachedReflection();
        if (reflected == this) {
            throw new ReflectionUnavailableError("Kotlin reflection implementation is not found at runtime. Make sure you have kotlin-reflect.jar in the classpath");
        }
        ((SyntheticPropertyReference) reflected).throwIfUnsupported();
    }

    /**
     * Bit 0 of flags sets isTopLevel. The other bits are ignored.
     */
    public SyntheticPropertyReference(Object receiver, Class owner, String name, String signature, int flags) {
        super(receiver, owner, name, signature, flags);
    }
}
