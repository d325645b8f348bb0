/*
 * Serializable function value bound to one AtomicReference. Equality and hash both use the
 * reference, flag and arity, so two instances wrapping equal references compare equal and hash
 * alike. toString delegates to LambdaRenderer.
 */
package reflection;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicReference;

public final class AtomicRefFunction implements ArityFunction, Serializable {
    public final AtomicReference reference;
    public final boolean flag;
    public final int arity;

    /**
     * The constructor fixes flag to false and arity to 2, so only the reference varies between
     * instances.
     */
    public AtomicRefFunction(AtomicReference reference) {
        this.reference = reference;
        this.flag = false;
        this.arity = 2;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AtomicRefFunction)) {
            return false;
        }
        AtomicRefFunction other = (AtomicRefFunction) obj;
        if (this.flag != other.flag) {
            return false;
        }
        boolean sameArity = this.arity == other.arity;
        boolean sameReference = Checks.areEqual(this.reference, other.reference);
        return sameArity && sameReference && AtomicReference.class.equals(AtomicReference.class);
    }

    @Override
    public final int getArity() {
        return this.arity;
    }

    @Override
    public final int hashCode() {
        // A null reference contributes 0 instead of throwing, and it is then mixed with the fixed
        // terms, the flag and the arity.
        int referenceHash = (this.reference != null ? this.reference.hashCode() : 0) * 31;
        return (((((AtomicReference.class.hashCode() + referenceHash) * 31 + 113762) * 31 - 869290769) * 31
                + (this.flag ? 1231 : 1237)) * 31 + 2) * 31 + this.arity;
    }

    @Override
    public final String toString() {
        ReflectionAccess.factory.getClass();
        return LambdaRenderer.render(this);
    }
}
