package app.work;

import reflection.NullChecks;

public final class Prerequisite {

    public final String prerequisiteId;
    public final String dependentId;

    /**
     * The dependent id comes first and may be null; only prerequisiteId is checked.
     */
    public Prerequisite(String str, String str2) {
        NullChecks.checkParam("prerequisiteId", str2);
        this.dependentId = str;
        this.prerequisiteId = str2;
    }
}
