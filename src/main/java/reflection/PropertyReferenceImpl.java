/*
 * Property reference that resolves its reflected form lazily. getCachedReflection returns the
 * object itself when noReflection is set; otherwise it calls computeReflection once and keeps the
 * result in the transient cache. Equality compares container, name, signature and receiver against
 * another instance of this type, and for any other ReflectedProperty defers to that object's
 * equals against the cached reflection. toString prints the reflected object's string when it
 * differs from this one, and a fixed property label otherwise.
 */
package reflection;

import com.google.android.gms.internal.measurement.C0_2;

import format.TextFormatter;
import kreflect.ReflectedCallable;
import kreflect.ReflectedProperty;

public abstract class PropertyReferenceImpl extends CallableReference implements ReflectedProperty {
    public final boolean noReflection;

    public PropertyReferenceImpl(Object receiver, Class owner, String name, String signature, int flags) {
        // Only bit 0 counts. For example, flags = 3 gives a top-level reference and flags = 2 does not.
        super(receiver, owner, name, signature, (flags & 1) == 1);
        this.noReflection = false;
    }

    public final ReflectedCallable getCachedReflection() {
        ReflectedCallable result;
        if (this.noReflection) {
            result = this;
        } else {
            ReflectedCallable cached = this.cachedReflection;
            // A null result from computeReflection is stored as null, so the next call computes
            // again.
            if (cached == null) {
                ReflectedCallable computed = computeReflection();
                this.cachedReflection = computed;
                result = computed;
            } else {
                result = cached;
            }
        }
        return result;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof PropertyReferenceImpl) {
            PropertyReferenceImpl other = (PropertyReferenceImpl) obj;
            if (getReflection().equals(other.getReflection()) && this.name.equals(other.name) && this.signature.equals(other.signature) && Checks.areEqual(this.receiver, other.receiver)) {
                return true;
            }
            return false;
        }
        if (obj instanceof ReflectedProperty) {
            // Lets a reference equal the reflected property it stands for, as judged by that
            // object's own equals.
            return obj.equals(getCachedReflection());
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // The hash mixes the container hash, the name and the signature: the fields equals checks,
        // apart from the receiver.
        return this.signature.hashCode() + ((TextFormatter.mixHash(getReflection().hashCode() * 31, 31, this.name)));
    }

    @Override
    public final String toString() {
        ReflectedCallable reflected = getCachedReflection();
        if (reflected != this) {
            return reflected.toString();
        }
        return C0_2.h(new StringBuilder("property "), this.name, " (Kotlin reflection is not available)");
    }
}
