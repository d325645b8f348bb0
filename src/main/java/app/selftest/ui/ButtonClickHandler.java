/*
 * Dispatches taps on the self-test screens to one of seven hardware checks chosen by action. Each
 * branch casts target to the activity it expects and works through that activity's public fields
 * and helpers. The microphone branch hands the three-second recording to AudioTestTask on a new
 * thread, guarded by the activity's recording flag, which that task clears when it ends. The
 * speaker, biometric, flashlight and vibration branches catch exceptions from their platform calls
 * and report them through setResultText, with pickLocalized choosing the English or Chinese text.
 */
package app.selftest.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.VibrationAttributes;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.VibratorManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import com.telranix.ai.selftest.AudioTestActivity;
import com.telranix.ai.selftest.BiometricTestActivity;
import com.telranix.ai.selftest.CameraTestActivity;
import com.telranix.ai.selftest.DisplayTestActivity;
import com.telranix.ai.selftest.FlashlightTestActivity;
import com.telranix.ai.selftest.FullInspectionActivity;
import com.telranix.ai.selftest.SelfTestActivity;
import com.telranix.ai.selftest.VibrationTestActivity;

import java.util.concurrent.Executor;

/**
 * Click listener shared by several screens; {@code action} selects the behaviour
 * and {@code target} is the object it acts on.
 */
public final class ButtonClickHandler implements View.OnClickListener {
    /**
     * Values 0 to 6 select a case; any other value does nothing. target must have the type that
     * the case casts to.
     */
    public final int action;
    public final Object target;

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                AudioTestActivity audioTestActivity = (AudioTestActivity) target;
                // While a recording runs, the tap is ignored. The flag is set below before the
                // worker thread starts, so a quick second tap cannot open a second recorder.
                if (!audioTestActivity.recording) {
                    // The speaker test plays a tone instead of recording, so it needs no
                    // microphone permission.
                    if (audioTestActivity.getTestType() == HardwareTest.SPEAKER) {
                        try {
                            // The generator is built on the first speaker tap and kept on the
                            // activity for later taps. If the constructor throws, the field stays
                            // null and the next tap tries again.
                            if (audioTestActivity.toneGenerator == null) {
                                audioTestActivity.toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
                            }
                            // Plays the DTMF digit-1 tone for 800 ms. startTone returns at once,
                            // so the prompt is shown while the tone sounds.
                            audioTestActivity.toneGenerator.startTone(ToneGenerator.TONE_DTMF_1, 800);
                            audioTestActivity.setResultText(audioTestActivity.pickLocalized("Playing tone \u2014 do you hear it?", "正在播放 — 能听到吗?"));
                            return;
                        } catch (Throwable e) {
                            audioTestActivity.setResultText(audioTestActivity.pickLocalized("Could not play tone.", "无法播放测试音。"));
                            return;
                        }
                    } else if (ContextCompat.checkSelfPermission(audioTestActivity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                        // Set on the UI thread before the worker starts; AudioTestTask clears it
                        // in its finally block whether recording succeeds or fails.
                        audioTestActivity.recording = true;
                        audioTestActivity.setResultText(audioTestActivity.pickLocalized("Recording 3s… speak now.", "正在录音 3 秒…请说话。"));
                        new Thread(new AudioTestTask(audioTestActivity, 0)).start();
                        return;
                    } else {
                        // Without the permission, this tap only launches the request and returns;
                        // no recording starts from it.
                        audioTestActivity.permissionLauncher.launch(Manifest.permission.RECORD_AUDIO);
                        return;
                    }
                } else {
                    return;
                }
            case 1:
                BiometricTestActivity biometricTestActivity = (BiometricTestActivity) target;
                // The main executor makes BiometricCallback's methods run on the UI thread.
                Executor executor = ContextCompat.getMainExecutor(biometricTestActivity);
                BiometricCallback biometricCallback = new BiometricCallback(biometricTestActivity);
                if (executor == null) {
                    throw new IllegalArgumentException("Executor must not be null.");
                }
                String title = biometricTestActivity.pickLocalized("Biometric self-test", "生物识别自检");
                String description = biometricTestActivity.pickLocalized("Confirm your fingerprint or face sensor works.", "确认指纹或面部传感器是否正常。");
                String negativeButton = biometricTestActivity.pickLocalized("Cancel", "取消");
                // These checks throw IllegalArgumentException outside the try below, so a failed
                // check propagates out of onClick instead of showing a message.
                if (TextUtils.isEmpty(title)) {
                    throw new IllegalArgumentException("Title must be set and non-empty.");
                }
                // Bitwise AND of two authenticator constants; the result depends only on those
                // constants, never on the device.
                boolean deviceCredentialAllowed = (BiometricManager.Authenticators.BIOMETRIC_WEAK & BiometricManager.Authenticators.DEVICE_CREDENTIAL) != 0;
                // Exactly one of two things must hold: a non-empty negative text or allowed device
                // credentials. Both throws at the next check, and neither throws in the else
                // branch.
                if (!TextUtils.isEmpty(negativeButton) || deviceCredentialAllowed) {
                    if (!TextUtils.isEmpty(negativeButton) && deviceCredentialAllowed) {
                        throw new IllegalArgumentException("Negative text must not be set if device credential authentication is allowed.");
                    }
                    BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                            .setTitle(title)
                            .setDescription(description)
                            .setNegativeButtonText(negativeButton)
                            .build();
                    // Only prompt creation and authenticate are guarded; the result of the prompt
                    // arrives later through the callback.
                    try {
                        // BiometricPrompt reuses its retained fragment, so repeated taps do not
                        // add more fragments.
                        new BiometricPrompt(biometricTestActivity, executor, biometricCallback).authenticate(promptInfo);
                        return;
                    } catch (Throwable e) {
                        biometricTestActivity.setResultText(biometricTestActivity.pickLocalized("Couldn't start biometric verification.", "无法启动生物识别验证。"));
                        return;
                    }
                } else {
                    throw new IllegalArgumentException("Negative text must be set and non-empty.");
                }
            case 2:
                CameraTestActivity cameraTestActivity = (CameraTestActivity) target;
                // Each tap switches between back and front camera and calls startCamera again with
                // the new choice.
                cameraTestActivity.useBackCamera = !cameraTestActivity.useBackCamera;
                cameraTestActivity.startCamera();
                return;
            case 3:
                DisplayTestActivity displayTestActivity = (DisplayTestActivity) target;
                // The modulo wraps the index, so from 5 the next tap goes to 0 and the text shows
                // 1/6. The shown count starts at 1, while the index starts at 0.
                displayTestActivity.colorIndex = (displayTestActivity.colorIndex + 1) % 6;
                displayTestActivity.screen.setBackgroundColor(DisplayTestActivity.COLORS[displayTestActivity.colorIndex]);
                displayTestActivity.setResultText(displayTestActivity.pickLocalized("Tap to change color (" + (displayTestActivity.colorIndex + 1) + "/6). Look for pixels that don't match.", "点击切换颜色(" + (displayTestActivity.colorIndex + 1) + "/6)。查找不一致的像素。"));
                return;
            case 4:
                FlashlightTestActivity flashlightTestActivity = (FlashlightTestActivity) target;
                // When no torch camera id is known, taps do nothing and show no message.
                if (flashlightTestActivity.torchCameraId != null) {
                    try {
                        // The state flips only once the torch has switched, so a failed call
                        // leaves it as the hardware is.
                        flashlightTestActivity.cameraManager.setTorchMode(flashlightTestActivity.torchCameraId, !flashlightTestActivity.torchOn);
                        flashlightTestActivity.torchOn = !flashlightTestActivity.torchOn;
                        // The label names the next action: after switching on it reads Turn off,
                        // and after switching off it reads Turn on.
                        TextView textView = flashlightTestActivity.toggleButton;
                        String english;
                        String chinese;
                        if (flashlightTestActivity.torchOn) {
                            english = "Turn off";
                            chinese = "关闭";
                        } else {
                            english = "Turn on";
                            chinese = "打开";
                        }
                        textView.setText(flashlightTestActivity.pickLocalized(english, chinese));
                        return;
                    } catch (Throwable e) {
                        flashlightTestActivity.setResultText(flashlightTestActivity.pickLocalized("Couldn't control the flashlight.", "无法控制闪光灯。"));
                        return;
                    }
                } else {
                    return;
                }
            case 5:
                SelfTestActivity selfTestActivity = (SelfTestActivity) target;
                selfTestActivity.startActivity(new Intent(selfTestActivity, FullInspectionActivity.class));
                return;
            case 6:
                Vibrator vibrator;
                // From API 31 the default vibrator comes from VibratorManager, with the older
                // service lookup used when the manager is null; earlier versions use only the
                // older lookup.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    VibratorManager vibratorManager = (VibratorManager) ((VibrationTestActivity) target).getSystemService(Context.VIBRATOR_MANAGER_SERVICE);
                    if (vibratorManager != null) {
                        vibrator = vibratorManager.getDefaultVibrator();
                    } else {
                        vibrator = (Vibrator) ((VibrationTestActivity) target).getSystemService(Context.VIBRATOR_SERVICE);
                    }
                } else {
                    vibrator = (Vibrator) ((VibrationTestActivity) target).getSystemService(Context.VIBRATOR_SERVICE);
                }
                // If no vibrator is returned, or the hardware has none, a message is shown instead
                // of nothing happening.
                if (vibrator == null || !vibrator.hasVibrator()) {
                    ((VibrationTestActivity) target).setResultText(((VibrationTestActivity) target).pickLocalized("No vibrator on this device.", "此设备无振动马达。"));
                    return;
                }
                // Off 0 ms, on 500 ms, off 200 ms, on 500 ms: two pulses over 1200 ms in total.
                long[] timings = new long[]{0, 500, 200, 500};
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        int amplitude;
                        // Entries line up with timings. Index 0 stays 0 from array creation,
                        // matching the 0 ms lead-in, and index 2 is the silent 200 ms gap.
                        int[] strengths = new int[4];
                        if (vibrator.hasAmplitudeControl()) {
                            // 255 is full amplitude. The default amplitude is for
                            // hardware without amplitude control.
                            amplitude = 255;
                        } else {
                            amplitude = VibrationEffect.DEFAULT_AMPLITUDE;
                        }
                        strengths[1] = amplitude;
                        strengths[2] = 0;
                        strengths[3] = amplitude;
                        // Repeat index -1 plays the waveform once.
                        VibrationEffect vibrationEffect = VibrationEffect.createWaveform(timings, strengths, -1);
                        // From API 33 the effect is tagged with alarm usage through
                        // VibrationAttributes; API 26 to 32 tag it through AudioAttributes
                        // instead.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            vibrator.vibrate(vibrationEffect, new VibrationAttributes.Builder().setUsage(VibrationAttributes.USAGE_ALARM).build());
                            return;
                        }
                        vibrator.vibrate(vibrationEffect, new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ALARM).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build());
                        return;
                    }
                    // Before API 26 the legacy pattern call plays the same timings once.
                    vibrator.vibrate(timings, -1);
                    return;
                } catch (Throwable e) {
                    ((VibrationTestActivity) target).setResultText(((VibrationTestActivity) target).pickLocalized("Couldn't trigger vibration.", "无法触发振动。"));
                    return;
                }
        }
    }

    /**
     * target is cast only on click, so a target of the wrong type fails with ClassCastException
     * when tapped, not here.
     */
    public ButtonClickHandler(int action, Object target) {
        this.action = action;
        this.target = target;
    }
}
