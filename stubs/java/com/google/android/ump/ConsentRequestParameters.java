// Stand-in for the User Messaging Platform (ConsentRequestParameters): the stand-in needs nothing from them.
package com.google.android.ump;

public class ConsentRequestParameters {

    private ConsentRequestParameters() {}

    public static class Builder {
        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
