/*
 * Serves upload, scheduling, attribution and test settings through ValueSource instances, one
 * static constant per setting, each carrying the case number that its get() switches on. Every
 * branch reads FlagRegistry.flags, calls get() on a library holder, then looks up a flag by name
 * through a factory and returns its current value. The d1_2 holder with the f1_2 factory serves
 * most branches; cases 12 to 14 use P1 with R1_2. Unlike MiscFlagValues, no branch caches a flag
 * object itself, and the default branch reads an ordinary flag, so any index outside 0 to 28 reads
 * the max bundle size.
 */
package measurement.flags;

import com.google.android.gms.internal.measurement.P1;
import com.google.android.gms.internal.measurement.R1_2;
import com.google.android.gms.internal.measurement.d1_2;
import com.google.android.gms.internal.measurement.f1_2;

import java.util.List;

/**
 * get() returns Object. Branches box their results as Long, Integer, String or Boolean, and the
 * caller's cast must match the branch; for example, UPLOAD_RETRY_COUNT gives an Integer, not a
 * Long.
 */
public final class UploadFlagValues implements ValueSource {
  /**
   * The argument of each constant equals its case in get(). Inserting or reordering constants
   * without moving the matching case makes a constant read a different flag.
   */
  public static final UploadFlagValues SGTM_UPLOAD_MIN_DELAY_AFTER_BROADCAST = new UploadFlagValues(0);
  public static final UploadFlagValues SGTM_BATCH_LONG_QUEUING_THRESHOLD = new UploadFlagValues(1);
  public static final UploadFlagValues UPLOAD_BACKOFF_PERIOD = new UploadFlagValues(2);
  public static final UploadFlagValues UPLOAD_INTERVAL = new UploadFlagValues(3);
  public static final UploadFlagValues DEBUG_UPLOAD_INTERVAL = new UploadFlagValues(4);
  public static final UploadFlagValues ALARM_MANAGER_MINIMUM_INTERVAL = new UploadFlagValues(5);
  public static final UploadFlagValues REFRESH_BLACKLISTED_CONFIG_INTERVAL = new UploadFlagValues(6);
  public static final UploadFlagValues CONFIG_URL_SCHEME = new UploadFlagValues(7);
  public static final UploadFlagValues UPLOAD_RETRY_COUNT = new UploadFlagValues(8);
  public static final UploadFlagValues GOOGLE_SIGNAL_MAX_QUEUE_TIME = new UploadFlagValues(9);
  public static final UploadFlagValues AUDIENCE_FILTER_RESULT_MAX_COUNT = new UploadFlagValues(10);
  public static final UploadFlagValues SERVICE_CLIENT_RECONNECT_MILLIS = new UploadFlagValues(11);
  public static final UploadFlagValues TEST_STRING_FLAG = new UploadFlagValues(12);
  public static final UploadFlagValues TEST_LONG_FLAG = new UploadFlagValues(13);
  public static final UploadFlagValues TEST_INT_FLAG = new UploadFlagValues(14);
  public static final UploadFlagValues EXPERIMENT_MAX_IDS = new UploadFlagValues(15);
  public static final UploadFlagValues MAX_EVENT_PARAMETER_VALUE_LENGTH = new UploadFlagValues(16);
  public static final UploadFlagValues ATTRIBUTION_CACHE_TTL = new UploadFlagValues(17);
  public static final UploadFlagValues UPLOAD_MAX_BUNDLES = new UploadFlagValues(18);
  public static final UploadFlagValues DMA_MAX_DAILY_DCU_REALTIME_EVENTS = new UploadFlagValues(19);
  public static final UploadFlagValues RB_ATTRIBUTION_URI_AUTHORITY = new UploadFlagValues(20);
  public static final UploadFlagValues SESSION_ENGAGEMENT_INTERVAL = new UploadFlagValues(21);
  public static final UploadFlagValues RB_ATTRIBUTION_USER_PROPERTIES = new UploadFlagValues(22);
  public static final UploadFlagValues RB_ATTRIBUTION_QUERY_PARAMETERS_TO_REMOVE = new UploadFlagValues(23);
  public static final UploadFlagValues RB_ATTRIBUTION_MAX_QUEUE_TIME = new UploadFlagValues(24);
  public static final UploadFlagValues RB_ATTRIBUTION_MIN_TIME_AFTER_BOOT_SECONDS = new UploadFlagValues(25);
  public static final UploadFlagValues RB_MAX_TRIGGER_REGISTRATIONS_PER_DAY = new UploadFlagValues(26);
  public static final UploadFlagValues NOTIFY_TRIGGER_URIS_ON_BACKGROUNDED = new UploadFlagValues(27);
  public static final UploadFlagValues DEFAULT_FLAG_VALUES = new UploadFlagValues(28);
  /**
   * Index 29 has no explicit case and is served by the default branch.
   */
  public static final UploadFlagValues UPLOAD_MAX_BUNDLE_SIZE = new UploadFlagValues(29);

  // Selects which flag get() reads.
  public final int index;

  /**
   * The index is stored without a range check. An out-of-range value is not rejected and simply
   * reaches the default branch in get().
   */
  public UploadFlagValues(int index) {
    this.index = index;
  }

  @Override
  public final Object get() {
    // Each call repeats the lookup through the factory; this object keeps no value between calls.
    switch (this.index) {
      case 0: {
        // Reading this static field forces FlagRegistry's class initialization, if still pending,
        // before the flag lookup.
        List registeredFlags = FlagRegistry.flags;
        // This holder's value is read and dropped; the flag comes from f1_2.a.
        d1_2.y.get();
        return (Long) f1_2.a.f(49, 1000L, "measurement.sgtm.upload.min_delay_after_broadcast").get();
      }
      case 1: {
        List registeredFlags = FlagRegistry.flags;
        d1_2.y.get();
        // Like most long branches, this returns the Long from the flag boxed as is, with no
        // conversion.
        return (Long) f1_2.a.f(40, 240000L, "measurement.sgtm.batch.long_queuing_threshold").get();
      }
      case 2: {
        List registeredFlags = FlagRegistry.flags;
        d1_2.y.get();
        return (Long) f1_2.a.f(63, 43200000L, "measurement.upload.backoff_period").get();
      }
      case 3: {
        List registeredFlags = FlagRegistry.flags;
        d1_2.y.get();
        return (Long) f1_2.a.f(65, 3600000L, "measurement.upload.interval").get();
      }
      case 4: {
        List registeredFlags = FlagRegistry.flags;
        d1_2.y.get();
        return (Long) f1_2.a.f(9, 1000L, "measurement.upload.debug_upload_interval").get();
      }
      case 5: {
        List registeredFlags = FlagRegistry.flags;
        d1_2.y.get();
        return (Long) f1_2.a.f(27, 60000L, "measurement.alarm_manager.minimum_interval").get();
      }
      case 6: {
        List registeredFlags = FlagRegistry.flags;
        d1_2.y.get();
        return (Long) f1_2.a.f(34, 604800000L, "measurement.upload.refresh_blacklisted_config_interval").get();
      }
      case 7: {
        List registeredFlags = FlagRegistry.flags;
        d1_2.y.get();
        return (String) f1_2.a.i(8, "measurement.config.url_scheme", "https").get();
      }
      case 8: {
        List registeredFlags = FlagRegistry.flags;
        d1_2.y.get();
        // Narrowing to int keeps the low 32 bits. A stored 6 comes back as Integer 6, and
        // 4294967302 (2^32 + 6) would also come back as 6.
        return (int)((Long) f1_2.a.f(76, 6L, "measurement.upload.retry_count").get()).longValue();
      }
      case 9: {
        List registeredFlags = FlagRegistry.flags;
        d1_2.y.get();
        return (Long) f1_2.a.f(15, 605000L, "measurement.upload.google_signal_max_queue_time").get();
      }
      case 10: {
        List registeredFlags = FlagRegistry.flags;
        d1_2.y.get();
        return (int)((Long) f1_2.a.f(22, 200L, "measurement.audience.filter_result_max_count").get()).longValue();
      }
      case 11: {
        List registeredFlags = FlagRegistry.flags;
        d1_2.y.get();
        return (Long) f1_2.a.f(38, 1000L, "measurement.service_client.reconnect_millis").get();
      }
      case 12: {
        List registeredFlags = FlagRegistry.flags;
        // The test flags use the P1 holder and the R1_2 factory rather than d1_2 and f1_2.
        P1.y.get();
        // String flags use i(number, name, string literal); long flags use f(number, long literal,
        // name).
        return (String) R1_2.a.i(5, "measurement.test.string_flag", "---").get();
      }
      case 13: {
        List registeredFlags = FlagRegistry.flags;
        P1.y.get();
        return (Long) R1_2.a.f(4, -1L, "measurement.test.long_flag").get();
      }
      case 14: {
        List registeredFlags = FlagRegistry.flags;
        P1.y.get();
        // Negative longs within int range narrow unchanged, so -2L becomes Integer -2.
        return (int) ((Long) R1_2.a.f(3, -2L, "measurement.test.int_flag").get()).longValue();
      }
      case 15: {
        List registeredFlags = FlagRegistry.flags;
        d1_2.y.get();
        return (int) ((Long) f1_2.a.f(21, 50L, "measurement.experiment.max_ids").get()).longValue();
      }
      case 16: {
        List registeredFlags = FlagRegistry.flags;
        d1_2.y.get();
        return (int) ((Long) f1_2.a.f(19, 500L, "measurement.upload.max_event_parameter_value_length").get()).longValue();
      }
      case 17: {
        List registeredFlags = FlagRegistry.flags;
        d1_2.y.get();
        return (Long) f1_2.a.f(61, 604800000L, "measurement.sdk.attribution.cache.ttl").get();
      }
      case 18: {
        List registeredFlags = FlagRegistry.flags;
        d1_2.y.get();
        // Returned as an Integer, as are the results of cases 8, 10, 14, 15, 16, 18, 19, 25, 26
        // and the default branch.
        return (int)((Long) f1_2.a.f(67, 100L, "measurement.upload.max_bundles").get()).longValue();
      }
      case 19: {
        List registeredFlags = FlagRegistry.flags;
        d1_2.y.get();
        return (int)((Long) f1_2.a.f(18, 1L, "measurement.dma_consent.max_daily_dcu_realtime_events").get()).longValue();
      }
      case 20: {
        List registeredFlags = FlagRegistry.flags;
        d1_2.y.get();
        return (String) f1_2.a.i(56, "measurement.rb.attribution.uri_authority", "google-analytics.com").get();
      }
      case 21: {
        List registeredFlags = FlagRegistry.flags;
        d1_2.y.get();
        return (Long) f1_2.a.f(12, 3600000L, "measurement.session.engagement_interval").get();
      }
      case 22: {
        List registeredFlags = FlagRegistry.flags;
        d1_2.y.get();
        return (String) f1_2.a.i(80, "measurement.rb.attribution.user_properties", "_npa,npa|_fot,fot").get();
      }
      case 23: {
        List registeredFlags = FlagRegistry.flags;
        d1_2.y.get();
        return (String) f1_2.a.i(59, "measurement.rb.attribution.query_parameters_to_remove", "").get();
      }
      case 24: {
        List registeredFlags = FlagRegistry.flags;
        d1_2.y.get();
        return (Long) f1_2.a.f(57, 864000000L, "measurement.rb.attribution.max_queue_time").get();
      }
      case 25: {
        List registeredFlags = FlagRegistry.flags;
        d1_2.y.get();
        return (int) ((Long) f1_2.a.f(55, 90L, "measurement.rb.attribution.client.min_time_after_boot_seconds").get()).longValue();
      }
      case 26: {
        List registeredFlags = FlagRegistry.flags;
        d1_2.y.get();
        return (int) ((Long) f1_2.a.f(24, 1000L, "measurement.rb.max_trigger_registrations_per_day").get()).longValue();
      }
      case 27: {
        List registeredFlags = FlagRegistry.flags;
        d1_2.y.get();
        // Boolean flags use b(boolean literal, name, number), an argument order different from
        // both f() and i().
        return (Boolean) f1_2.a.b(true, "measurement.config.notify_trigger_uris_on_backgrounded", 31).get();
      }
      case 28: {
        List registeredFlags = FlagRegistry.flags;
        d1_2.y.get();
        return (Boolean) f1_2.a.b(true, "measurement.config.default_flag_values", 10).get();
      }
      // Index 29 and every index outside 0 to 28 reach this branch and get the max bundle size as
      // an Integer. A wrong index therefore yields a plausible number instead of an exception.
      default: {
        List registeredFlags = FlagRegistry.flags;
        d1_2.y.get();
        return (int) ((Long) f1_2.a.f(66, 65536L, "measurement.upload.max_bundle_size").get()).longValue();
      }
    }
  }
}
