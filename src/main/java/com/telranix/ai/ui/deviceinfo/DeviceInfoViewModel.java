package com.telranix.ai.ui.deviceinfo;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.telranix.ai.data.DeviceDataCollector;
import com.telranix.ai.data.DeviceInfo;
import com.telranix.ai.data.SensorReader;
import com.telranix.ai.data.TrustScoreEngine;

/**
 * Holds device info, installed app count, trust score and sensor readings for the device info
 * screen.
 */
public class DeviceInfoViewModel extends AndroidViewModel {

    private final MutableLiveData<DeviceInfo>  _deviceInfo    = new MutableLiveData<>();
    private final MutableLiveData _sensorReadings = new MutableLiveData();
    private final MutableLiveData _trustScore = new MutableLiveData();

    public final LiveData<DeviceInfo>  deviceInfo    = _deviceInfo;
    public final LiveData sensorReadings = _sensorReadings;
    private final MutableLiveData _appCount = new MutableLiveData();
    public final LiveData appCount = _appCount;
    public final LiveData trustScore = _trustScore;

    private final DeviceDataCollector collector;
    public final SensorReader sensorReader;

    public DeviceInfoViewModel(Application app) {
        super(app);
        collector    = new DeviceDataCollector(app);
        sensorReader = new SensorReader(app);
    }

    /**
     * Collects on the calling thread. The trust score is computed from the same info snapshot that
     * is published, so the two always agree.
     */
    public void loadDeviceInfo() {
        DeviceInfo info = collector.getDeviceInfo();
        _deviceInfo.j(info);
        _appCount.j(collector.getInstalledAppCount());
        _trustScore.j(TrustScoreEngine.evaluate(getApplication(), info));
    }

    /**
     * Readings change only when this is called; nothing here polls.
     */
    public void refreshSensors() {
        _sensorReadings.j(sensorReader.getReadings());
    }
}
