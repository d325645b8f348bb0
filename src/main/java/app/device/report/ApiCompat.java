/*
 * Provides static wrappers that each forward to a single newer Android platform call. They cover
 * audio attribute and track builders, video codec performance points, RecyclerView styleable
 * attribute data and window bar contrast settings. The class keeps no state. The builder or window
 * that callers pass in is changed in place, and warmUp does nothing.
 */
package app.device.report;

import android.content.Context;
import android.content.res.TypedArray;
import android.media.AudioAttributes;
import android.media.AudioTrack;
import android.media.MediaCodecInfo;
import android.util.AttributeSet;
import android.view.Window;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 新版 API 调用的静态包装。
 */
public abstract class ApiCompat {

    /** 允许所有应用捕获此音频。 */
    public static void allowSystemCapture(AudioAttributes.Builder b) {
        b.setAllowedCapturePolicy(1);
    }

    /** 关闭 offload 播放。 */
    public static void disableOffload(AudioTrack.Builder b) {
        b.setOffloadedPlayback(false);
    }

    /** 按给定宽、高、帧率构建 PerformancePoint。 */
    public static MediaCodecInfo.VideoCapabilities.PerformancePoint performancePoint(int w, int h, int fps) {
        return new MediaCodecInfo.VideoCapabilities.PerformancePoint(w, h, fps);
    }

    /** 1280×720@60 的 PerformancePoint。 */
    public static MediaCodecInfo.VideoCapabilities.PerformancePoint defaultPerformancePoint() {
        // Delegates to performancePoint so the default and custom points share one construction
        // path.
        return performancePoint(1280, 720, 60);
    }

    /** 为 RecyclerView 保存样式属性数据。 */
    public static void saveStyleableData(RecyclerView rv, Context c, int[] attrs, AttributeSet s, TypedArray arr, int defStyle) {
        // The caller's defStyle fills the default style attribute slot, and the trailing 0 is
        // passed as the default style resource.
        rv.saveAttributeDataForStyleable(c, attrs, s, arr, defStyle, 0);
    }

    /** 静音触觉声道。 */
    public static void muteHapticChannels(AudioAttributes.Builder b) {
        b.setHapticChannelsMuted(true);
    }

    /** 关闭状态栏的系统对比度强制。 */
    public static void disableStatusBarContrast(Window w) {
        w.setStatusBarContrastEnforced(false);
    }

    /** 开启导航栏的系统对比度强制。 */
    public static void enforceNavBarContrast(Window w) {
        w.setNavigationBarContrastEnforced(true);
    }

    /** 空操作。 */
    public static void warmUp() {
    }
}
