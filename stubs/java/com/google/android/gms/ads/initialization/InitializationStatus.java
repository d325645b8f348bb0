// Stand-in for Google Mobile Ads (InitializationStatus): the state of the mediation adapters after init.
package com.google.android.gms.ads.initialization;

import java.util.Map;

public interface InitializationStatus {
    Map<String, Object> getAdapterStatusMap();
}
