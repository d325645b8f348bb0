/*
 * Exposes measurement settings as ValueSource objects, one shared static instance per setting,
 * told apart by an integer index. get() switches on that index. Each branch reads
 * FlagRegistry.flags, calls get() on a holder from the measurement library, then asks a flag
 * factory for a flag by name and returns that flag's current value. Most branches use the d1_2
 * holder with the f1_2 factory, two test branches use P1 with R1_2, case 14 caches its flag in a
 * shared slot, and the last branch reads B1_2.b directly. Results come back boxed as Long,
 * Integer, String, Boolean or Double, depending on the branch.
 */
package measurement.flags;

import com.google.android.gms.internal.measurement.A1_2;
import com.google.android.gms.internal.measurement.B1_2;
import com.google.android.gms.internal.measurement.E2_2;
import com.google.android.gms.internal.measurement.N2_2;
import com.google.android.gms.internal.measurement.P1;
import com.google.android.gms.internal.measurement.R1_2;
import com.google.android.gms.internal.measurement.U5;
import com.google.android.gms.internal.measurement.X5;
import com.google.android.gms.internal.measurement.d1_2;
import com.google.android.gms.internal.measurement.f1_2;
import com.google.android.gms.internal.measurement.z1_2;

import config.FlagSource;

import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;

/**
 * get() returns Object, so the static type gives no hint of the boxed type. A caller that casts
 * the result of an Integer branch to Long fails with ClassCastException.
 */
public final class MiscFlagValues implements ValueSource {
  /**
   * Each constant's constructor argument is the case number in get() that serves it. Constants and
   * switch cases must stay aligned whenever either list is reordered.
   */
  public static final MiscFlagValues SGTM_UPLOAD_MIN_DELAY_AFTER_BACKGROUND = new MiscFlagValues(0);
  public static final MiscFlagValues CONFIG_CACHE_TIME = new MiscFlagValues(1);
  public static final MiscFlagValues UPLOAD_WINDOW_INTERVAL = new MiscFlagValues(2);
  public static final MiscFlagValues REALTIME_UPLOAD_INTERVAL = new MiscFlagValues(3);
  public static final MiscFlagValues UPLOAD_MINIMUM_DELAY = new MiscFlagValues(4);
  public static final MiscFlagValues STALE_DATA_DELETION_INTERVAL = new MiscFlagValues(5);
  public static final MiscFlagValues INITIAL_UPLOAD_DELAY_TIME = new MiscFlagValues(6);
  public static final MiscFlagValues UPLOAD_RETRY_TIME = new MiscFlagValues(7);
  public static final MiscFlagValues UPLOAD_MAX_QUEUE_TIME = new MiscFlagValues(8);
  public static final MiscFlagValues LIFETIME_VALUE_MAX_CURRENCY_TRACKED = new MiscFlagValues(9);
  public static final MiscFlagValues SERVICE_CLIENT_IDLE_DISCONNECT_MILLIS = new MiscFlagValues(10);
  public static final MiscFlagValues TEST_BOOLEAN_FLAG = new MiscFlagValues(11);
  public static final MiscFlagValues CONFIG_URL_AUTHORITY = new MiscFlagValues(12);
  public static final MiscFlagValues TEST_CACHED_LONG_FLAG = new MiscFlagValues(13);
  public static final MiscFlagValues TEST_DOUBLE_FLAG = new MiscFlagValues(14);
  public static final MiscFlagValues MAX_ITEM_SCOPED_CUSTOM_PARAMETERS = new MiscFlagValues(15);
  public static final MiscFlagValues MAX_BUNDLES_PER_ITERATION = new MiscFlagValues(16);
  public static final MiscFlagValues APP_INSTANCE_ID_REDACTION_TTL = new MiscFlagValues(17);
  public static final MiscFlagValues RB_ATTRIBUTION_MIN_AD_SERVICES_VERSION = new MiscFlagValues(18);
  public static final MiscFlagValues RB_ATTRIBUTION_URI_SCHEME = new MiscFlagValues(19);
  public static final MiscFlagValues RB_ATTRIBUTION_URI_PATH = new MiscFlagValues(20);
  public static final MiscFlagValues RB_ATTRIBUTION_APP_ALLOWLIST = new MiscFlagValues(21);
  public static final MiscFlagValues RB_ATTRIBUTION_EVENT_PARAMS = new MiscFlagValues(22);
  public static final MiscFlagValues UPLOAD_MAX_BATCH_SIZE = new MiscFlagValues(23);
  public static final MiscFlagValues RB_ATTRIBUTION_MAX_RETRY_DELAY_SECONDS = new MiscFlagValues(24);
  public static final MiscFlagValues RB_ATTRIBUTION_MAX_TRIGGER_URIS_QUERIED_AT_ONCE = new MiscFlagValues(25);
  public static final MiscFlagValues BUNDLE_FOR_ALL_APPS_ON_BACKGROUNDED = new MiscFlagValues(26);
  public static final MiscFlagValues RB_ATTRIBUTION_NOTIFY_APP_DELAY_MILLIS = new MiscFlagValues(27);
  public static final MiscFlagValues HOURLY_LONG_FLAG = new MiscFlagValues(28);
  /**
   * Index 29 has no case of its own and reaches the default branch, as does any index above 28 or
   * below 0.
   */
  public static final MiscFlagValues EXTERNAL_BOOLEAN_FLAG = new MiscFlagValues(29);

  // Selects which flag get() reads.
  public final int index;

  /**
   * No range check is done here; the index is only examined when get() runs.
   */
  public MiscFlagValues(int index) {
    this.index = index;
  }

  @Override
  public final Object get() {
    // Every call repeats the factory lookup and the value read; this object holds no result
    // between calls.
    switch (this.index) {
      case 0: {
        // Reading this static field makes the JVM initialize FlagRegistry, if that has not
        // happened yet, before any flag is looked up.
        List registeredFlags = FlagRegistry.flags;
        // The value returned here is discarded; the flag itself comes from f1_2.a on the next
        // line.
        d1_2.y.get();
        return (Long) f1_2.a.f(48, 600000L, "measurement.sgtm.upload.min_delay_after_background").get();
      }
      case 1: {
        List registeredFlags = FlagRegistry.flags;
        d1_2.y.get();
        return (Long) f1_2.a.f(5, 86400000L, "measurement.config.cache_time").get();
      }
      case 2: {
        List registeredFlags = FlagRegistry.flags;
        d1_2.y.get();
        return (Long) f1_2.a.f(79, 3600000L, "measurement.upload.window_interval").get();
      }
      case 3: {
        List registeredFlags = FlagRegistry.flags;
        d1_2.y.get();
        return (Long) f1_2.a.f(33, 10000L, "measurement.upload.realtime_upload_interval").get();
      }
      case 4: {
        List registeredFlags = FlagRegistry.flags;
        d1_2.y.get();
        return (Long) f1_2.a.f(28, 500L, "measurement.upload.minimum_delay").get();
      }
      case 5: {
        List registeredFlags = FlagRegistry.flags;
        d1_2.y.get();
        return (Long) f1_2.a.f(53, 86400000L, "measurement.upload.stale_data_deletion_interval").get();
      }
      case 6: {
        List registeredFlags = FlagRegistry.flags;
        d1_2.y.get();
        return (Long) f1_2.a.f(64, 15000L, "measurement.upload.initial_upload_delay_time").get();
      }
      case 7: {
        List registeredFlags = FlagRegistry.flags;
        d1_2.y.get();
        return (Long) f1_2.a.f(77, 1800000L, "measurement.upload.retry_time").get();
      }
      case 8: {
        List registeredFlags = FlagRegistry.flags;
        d1_2.y.get();
        return (Long) f1_2.a.f(73, 518400000L, "measurement.upload.max_queue_time").get();
      }
      case 9: {
        List registeredFlags = FlagRegistry.flags;
        d1_2.y.get();
        // The flag is held as a long and narrowed to int. The cast keeps the low 32 bits, so 4L
        // becomes Integer 4, while a value above Integer.MAX_VALUE would wrap around.
        return (int) ((Long) f1_2.a.f(17, 4L, "measurement.lifetimevalue.max_currency_tracked").get()).longValue();
      }
      case 10: {
        List registeredFlags = FlagRegistry.flags;
        d1_2.y.get();
        return (Long) f1_2.a.f(36, 5000L, "measurement.service_client.idle_disconnect_millis").get();
      }
      case 11: {
        List registeredFlags = FlagRegistry.flags;
        // Test flags use the P1 holder and the R1_2 factory instead of d1_2 and f1_2.
        P1.y.get();
        return (Boolean) R1_2.a.b(false, "measurement.test.boolean_flag", 0).get();
      }
      case 12: {
        List registeredFlags = FlagRegistry.flags;
        d1_2.y.get();
        // String flags go through i(), which takes the number, the name and a string literal, in
        // an order unlike f().
        return (String) f1_2.a.i(7, "measurement.config.url_authority", "app-measurement.com").get();
      }
      case 13: {
        List registeredFlags = FlagRegistry.flags;
        P1.y.get();
        return (Long) R1_2.a.f(1, -1L, "measurement.test.cached_long_flag").get();
      }
      case 14: {
        List registeredFlags = FlagRegistry.flags;
        P1.y.get();
        E2_2 factory = R1_2.a;
        // Slot 2 of the factory's shared array caches this flag's object across calls and threads.
        AtomicReferenceArray slots = (AtomicReferenceArray) factory.y;
        X5 flag = (X5) slots.get(2);
        if (flag == null) {
          // Create the flag lazily; whichever instance is stored first wins.
          flag = new U5("measurement.test.double_flag", (FlagSource) ((N2_2) factory.X).y);
          // compareAndSet from null succeeds for exactly one thread. A thread that loses sees a
          // non-null slot, leaves the loop and adopts the stored flag on the next step, so every
          // caller reads the same object. The loop repeats only if the slot went back to null
          // between the failed swap and the check.
          do {
            if (slots.compareAndSet(2, null, flag)) {
              return (Double) flag.get();
            }
          } while (slots.get(2) == null);
          flag = (X5) slots.get(2);
        }
        // Reached when the slot was already filled, or when another thread's flag won the race.
        return (Double) flag.get();
      }
      case 15: {
        List registeredFlags = FlagRegistry.flags;
        d1_2.y.get();
        return (int) ((Long) f1_2.a.f(23, 27L, "measurement.upload.max_item_scoped_custom_parameters").get()).longValue();
      }
      case 16: {
        List registeredFlags = FlagRegistry.flags;
        d1_2.y.get();
        return (int) ((Long) f1_2.a.f(3, 100L, "measurement.max_bundles_per_iteration").get()).longValue();
      }
      case 17: {
        List registeredFlags = FlagRegistry.flags;
        d1_2.y.get();
        return (Long) f1_2.a.f(62, 7200000L, "measurement.redaction.app_instance_id.ttl").get();
      }
      case 18: {
        List registeredFlags = FlagRegistry.flags;
        d1_2.y.get();
        return (int) ((Long) f1_2.a.f(26, 7L, "measurement.rb.attribution.client.min_ad_services_version").get()).longValue();
      }
      case 19: {
        List registeredFlags = FlagRegistry.flags;
        d1_2.y.get();
        return (String) f1_2.a.i(60, "measurement.rb.attribution.uri_scheme", "https").get();
      }
      case 20: {
        List registeredFlags = FlagRegistry.flags;
        d1_2.y.get();
        return (String) f1_2.a.i(58, "measurement.rb.attribution.uri_path", "privacy-sandbox/register-app-conversion").get();
      }
      case 21: {
        List registeredFlags = FlagRegistry.flags;
        d1_2.y.get();
        return (String) f1_2.a.i(32, "measurement.rb.attribution.app_allowlist", "").get();
      }
      case 22: {
        List registeredFlags = FlagRegistry.flags;
        d1_2.y.get();
        return (String) f1_2.a.i(13, "measurement.rb.attribution.event_params", "value|currency").get();
      }
      case 23: {
        List registeredFlags = FlagRegistry.flags;
        d1_2.y.get();
        // A value such as 65536 fits in an int and comes back unchanged as Integer 65536.
        return (int) ((Long) f1_2.a.f(75, 65536L, "measurement.upload.max_batch_size").get()).longValue();
      }
      case 24: {
        List registeredFlags = FlagRegistry.flags;
        d1_2.y.get();
        return (int) ((Long) f1_2.a.f(54, 16L, "measurement.rb.attribution.max_retry_delay_seconds").get()).longValue();
      }
      case 25: {
        List registeredFlags = FlagRegistry.flags;
        d1_2.y.get();
        return (int) ((Long) f1_2.a.f(25, 0L, "measurement.rb.attribution.max_trigger_uris_queried_at_once").get()).longValue();
      }
      case 26: {
        List registeredFlags = FlagRegistry.flags;
        d1_2.y.get();
        // Boolean flags go through b(), whose arguments are a boolean literal, the name and a
        // number.
        return (Boolean) f1_2.a.b(true, "measurement.config.bundle_for_all_apps_on_backgrounded", 2).get();
      }
      case 27: {
        List registeredFlags = FlagRegistry.flags;
        d1_2.y.get();
        return (int) ((Long) f1_2.a.f(30, 3000L, "measurement.rb.attribution.notify_app_delay_millis").get()).longValue();
      }
      case 28: {
        List registeredFlags = FlagRegistry.flags;
        d1_2.y.get();
        return (Long) f1_2.a.f(11, 3600000L, "45769094").get();
      }
      default: {
        List registeredFlags = FlagRegistry.flags;
        // Index 29 and every out-of-range index end here. The cast of z1_2.y.x.x to A1_2 throws
        // ClassCastException if that object has another type. The value returned comes from
        // B1_2.b, not from this local.
        A1_2 flagHolder = (A1_2) z1_2.y.x.x;
        return (Boolean) B1_2.b.get();
      }
    }
  }
}
