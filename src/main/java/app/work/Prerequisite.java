/*
 * Holds a dependent id and a prerequisite id. The constructor takes the dependent id first and
 * null-checks only the prerequisite id, so the dependent id may be null.
 */
package app.work;

import reflection.NullChecks;

public final class Prerequisite {

    public final String prerequisiteId;
    public final String dependentId;

    public Prerequisite(String dependentId, String prerequisiteId) {
        NullChecks.checkParam("prerequisiteId", prerequisiteId);
        this.dependentId = dependentId;
        this.prerequisiteId = prerequisiteId;
    }
}
