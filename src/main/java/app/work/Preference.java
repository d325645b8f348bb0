/*
 * Value object holding a string key and a nullable Long value. Equality, hash code and string form
 * are each built from both fields, so two instances with equal key and value are interchangeable.
 */
package app.work;

import reflection.NullChecks;

public final class Preference {
    public final String key;
    public final Long value;

    public Preference(String key, Long value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Preference)) {
            return false;
        }
        Preference other = (Preference) obj;
        if (!NullChecks.areEqual(this.key, other.key)) {
            return false;
        }
        if (!NullChecks.areEqual(this.value, other.value)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // A null key or value hashes as 0, as equals treats nulls as equal.
        int hashCode = this.key == null ? 0 : this.key.hashCode();
        Long l = this.value;
        // The hash uses the usual 31 multiplier: key "a" (hash 97) with value 5L gives 97 * 31 + 5
        // = 3012.
        return (hashCode * 31) + (l == null ? 0 : l.hashCode());
    }

    @Override
    public final String toString() {
        // A key "a" with no value prints as Preference(key=a, value=null).
        return "Preference(key=" + this.key + ", value=" + this.value + ')';
    }
}
