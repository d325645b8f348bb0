package app.selftest.ui;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;

import com.telranix.ai.selftest.AudioTestActivity;

/**
 * Action 0 records audio and plays it back; actions 1 to 3 post status messages on the UI thread.
 */
public final class AudioTestTask implements Runnable {
    public final AudioTestActivity activity;
    public final int action;

    public AudioTestTask(AudioTestActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        AudioTestActivity audioTestActivity = this.activity;
        switch (this.action) {
            case 0:
                AudioRecord audioRecord = null;
                AudioTrack track = null;
                try {
                    // The buffer is at least 88200 bytes, which is one second of 16-bit mono at
                    // 44100 samples per second (44100 × 2).
                    int minSize = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
                    int buffer = Math.max(minSize, 88200);
                    audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, buffer);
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
                    track = new AudioTrack(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, read * 2, AudioTrack.MODE_STATIC);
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
                audioTestActivity.setResultText(audioTestActivity.pickLocalized("Playing back…", "正在回放…"));
                return;
            case 2:
                audioTestActivity.setResultText(audioTestActivity.pickLocalized("Did you hear your recording?", "是否听到了自己的录音?"));
                return;
            default:
                audioTestActivity.setResultText(audioTestActivity.pickLocalized("Microphone test failed.", "麦克风测试失败。"));
                return;
        }
    }
}
