/*
 * Wraps a Java Class as a DeclarationContainer; two wrappers are equal when their classes are, and
 * a wrapper hashes as its class does.
 */
package reflection;

public final class ClassReference implements DeclarationContainer {
    public final Class jClass;

    public ClassReference(Class cls) {
        this.jClass = cls;
    }

    @Override
    public final Class getJClass() {
        return this.jClass;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof ClassReference) {
            return Checks.areEqual(this.jClass, ((ClassReference) obj).jClass);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.jClass.hashCode();
    }

    @Override
    public final String toString() {
        // Class.toString gives, for example, "class java.lang.String", followed here by the fixed
        // note.
        return this.jClass + " (Kotlin reflection is not available)";
    }
}
