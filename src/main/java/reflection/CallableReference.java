/*
 * Base for serializable references to a named callable, holding an owner class, name, signature,
 * optional receiver and top-level flag. Subclasses supply computeReflection. The cache field is
 * transient, so a deserialized reference starts with it empty.
 */
package reflection;

import java.io.Serializable;

import kreflect.ReflectedCallable;

public abstract class CallableReference implements ReflectedCallable, Serializable {
    public final Object receiver;
    public final Class owner;
    public final String name;
    public final String signature;
    public final boolean isTopLevel;
    public transient ReflectedCallable cachedReflection;

    public CallableReference(Object receiver, Class owner, String name, String signature, boolean isTopLevel) {
        this.receiver = receiver;
        this.owner = owner;
        this.name = name;
        this.signature = signature;
        this.isTopLevel = isTopLevel;
    }

    public abstract ReflectedCallable computeReflection();

    public final DeclarationContainer getReflection() {
        Class cls = this.owner;
        // Top-level references get a new ClassReference on each call; others go through
        // ReflectionAccess.getOrCreateClass.
        if (this.isTopLevel) {
            ReflectionAccess.factory.getClass();
            return new ClassReference(cls);
        }
        return ReflectionAccess.getOrCreateClass(cls);
    }
}
