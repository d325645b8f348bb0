package app.selftest.ui;

import android.media.AudioRecord;
import android.media.AudioTrack;

import com.telranix.ai.selftest.AudioTestActivity;

/**
 * Action 0 records audio and plays it back; actions 1 to 3 post status messages on the UI thread.
 */
public final class AudioTestTask implements Runnable {
    public final AudioTestActivity activity;
    public final int action;

    public AudioTestTask(AudioTestActivity audioTestActivity, int i) {
        this.action = i;
        this.activity = audioTestActivity;
    }

    @Override
    public final void run() {
        AudioTestActivity audioTestActivity = this.activity;
        switch (this.action) {
            case 0:
                audioTestActivity.getClass();
                AudioRecord audioRecord = null;
                AudioTrack track = null;
                try {
                    // The buffer is at least 88200 bytes, which is one second of 16-bit mono at
                    // 44100 samples per second (44100 × 2).
                    int minSize = AudioRecord.getMinBufferSize(44100, 16, 2);
                    int buffer = Math.max(minSize, 88200);
                    audioRecord = new AudioRecord(1, 44100, 16, 2, buffer);
                    // Three seconds of mono 16-bit samples at 44.1 kHz.
                    short[] data = new short[132300];
                    int read = 0;
                    audioRecord.startRecording();
                    // The loop reads until the array is full. A read of 0 or an error code ends
                    // recording early and keeps what was captured.
                    while (read < data.length) {
                        int n = audioRecord.read(data, read, data.length - read);
                        if (n <= 0) {
                            break;
                        }
                        read += n;
                    }
                    audioRecord.stop();
                    // Cases 1 to 3 only post text, so they are run on the UI thread.
                    audioTestActivity.runOnUiThread(new AudioTestTask(audioTestActivity, 1));
                    // The buffer size is in bytes: read × 2, since each short sample is 2 bytes.
                    // In static mode the data must be written before play. A read of 0 makes the
                    // buffer size 0, and that failure reaches the catch.
                    track = new AudioTrack(3, 44100, 4, 2, read * 2, 0);
                    track.write(data, 0, read);
                    track.play();
                    audioTestActivity.runOnUiThread(new AudioTestTask(audioTestActivity, 2));
                    // A static track plays on its own; it is released below once it has played out.
                    Thread.sleep(read * 1000L / 44100);
                } catch (Throwable e) {
                    audioTestActivity.runOnUiThread(new AudioTestTask(audioTestActivity, 3));
                } finally {
                    // The recorder and the track are released and the flag is cleared on every
                    // path from this background thread, so the test button accepts taps again.
                    if (audioRecord != null) audioRecord.release();
                    if (track != null) track.release();
                    audioTestActivity.recording = false;
                }
                return;
            case 1:
                ((VerdictActivity) audioTestActivity).setResultText(((VerdictActivity) audioTestActivity).pickLocalized("Playing back…", "正在回放…"));
                return;
            case 2:
                ((VerdictActivity) audioTestActivity).setResultText(((VerdictActivity) audioTestActivity).pickLocalized("Did you hear your recording?", "是否听到了自己的录音?"));
                return;
            default:
                ((VerdictActivity) audioTestActivity).setResultText(((VerdictActivity) audioTestActivity).pickLocalized("Microphone test failed.", "麦克风测试失败。"));
                return;
        }
    }
}
