package app.selftest.ui;

import com.telranix.ai.R;

/**
 * The hardware tests a device can run — one enum so each test's result key, display title and
 * category live in one place.
 */
public enum HardwareTest {
  /**
   * Keys must stay unique, since each one names a test's stored result.
   */
  DISPLAY(R.string.test_name_display, 1, "display"),
  TOUCH(R.string.test_name_touch, 1, "touch"),
  ACCELEROMETER(R.string.test_name_accelerometer, 2, "accelerometer"),
  GYROSCOPE(R.string.test_name_gyroscope, 2, "gyroscope"),
  PROXIMITY(R.string.test_name_proximity, 2, "proximity"),
  LIGHT(R.string.test_name_light, 2, "light"),
  MAGNETOMETER(R.string.test_name_magnetometer, 2, "magnetometer"),
  VIBRATION(R.string.test_name_vibration, 4, "vibration"),
  FLASHLIGHT(R.string.test_name_flashlight, 4, "flashlight"),
  BUTTONS(R.string.test_name_buttons, 4, "buttons"),
  CHARGING(R.string.test_name_charging, 4, "charging"),
  CAMERA(R.string.test_name_camera, 4, "camera"),
  FINGERPRINT(R.string.test_name_fingerprint, 4, "fingerprint"),
  SPEAKER(R.string.test_name_speaker, 3, "speaker"),
  MICROPHONE(R.string.test_name_microphone, 3, "microphone");

  /** The {@link store.SelfTestStore} result key. */
  public final String key;
  /** String resource of the test's title. */
  public final int labelRes;
  /** Category the test belongs to. */
  public final int category;

  /**
   * Arguments come in the order label, category, key, unlike the field order.
   */
  HardwareTest(int labelRes, int category, String key) {
    this.key = key;
    this.labelRes = labelRes;
    this.category = category;
  }
}
