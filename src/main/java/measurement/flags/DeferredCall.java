/*
 * Wraps deferred work as a Callable: the constructors capture up to three objects and a kind tag,
 * and call() unpacks them by kind. Kinds 0 and 1 prepare the dispatcher's service and then hand it
 * the event data and bundle. Kind 2 passes a string and a JSON object to the consent client's b
 * method.
 */
package measurement.flags;

import android.os.Bundle;

import java.util.Objects;
import java.util.concurrent.Callable;

import org.json.JSONObject;

public final class DeferredCall implements Callable {
  public final int kind;
  public final Object first;
  public final Object second;
  public final Object third;

  /**
   * Both switch branches store the same fields in the same order. A null dispatcher throws
   * NullPointerException here, at construction, not later in call().
   */
  public DeferredCall(EventDispatcher eventDispatcher, EventData eventData, Bundle bundle, int kind) {
    this.kind = kind;
    switch (kind) {
      case 1:
        this.first = eventData;
        this.second = bundle;
        Objects.requireNonNull(eventDispatcher);
        this.third = eventDispatcher;
        break;
      default:
        this.first = eventData;
        this.second = bundle;
        Objects.requireNonNull(eventDispatcher);
        this.third = eventDispatcher;
        break;
    }
  }

  public DeferredCall(com.google.android.gms.internal.consent_sdk.E_2 consentClient, String str, JSONObject jSONObject) {
    this.kind = 2;
    this.first = consentClient;
    this.second = str;
    this.third = jSONObject;
  }

  @Override 
  public final Object call() {
    switch (this.kind) {
      case 0:
        EventDispatcher eventDispatcher = (EventDispatcher) this.third;
        eventDispatcher.service.prepare();
        return eventDispatcher.service.handleEvent((EventData) this.first, (Bundle) this.second);
      case 1:
        EventDispatcher eventDispatcher2 = (EventDispatcher) this.third;
        eventDispatcher2.service.prepare();
        return eventDispatcher2.service.handleEvent((EventData) this.first, (Bundle) this.second);
      // Any kind other than 0 or 1 lands here and casts first to the consent client type.
      default:
        return ((com.google.android.gms.internal.consent_sdk.E_2) this.first).b((String) this.second, (JSONObject) this.third);
    }
  }
}
