/*
 * Holds the device-info screen's data as LiveData: device details, installed-app count, a trust
 * evaluation and sensor readings. loadDeviceInfo fills the first three from one collector
 * snapshot, while refreshSensors updates the readings on their own, so each can be refreshed on a
 * different schedule.
 */
package com.telranix.ai.ui.deviceinfo;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.telranix.ai.data.DeviceDataCollector;
import com.telranix.ai.data.DeviceInfo;
import com.telranix.ai.data.SensorReader;
import com.telranix.ai.data.SensorReading;
import com.telranix.ai.data.TrustScoreEngine;

import java.util.List;

public class DeviceInfoViewModel extends AndroidViewModel {

    private final MutableLiveData<DeviceInfo>  _deviceInfo    = new MutableLiveData<>();
    private final MutableLiveData<List<SensorReading>> _sensorReadings = new MutableLiveData<>();
    private final MutableLiveData<TrustScoreEngine.Result> _trustScore = new MutableLiveData<>();

    public final LiveData<DeviceInfo>  deviceInfo    = _deviceInfo;
    public final LiveData<List<SensorReading>> sensorReadings = _sensorReadings;
    private final MutableLiveData<DeviceDataCollector.AppCount> _appCount = new MutableLiveData<>();
    public final LiveData<DeviceDataCollector.AppCount> appCount = _appCount;
    public final LiveData<TrustScoreEngine.Result> trustScore = _trustScore;

    private final DeviceDataCollector collector;
    /**
     * Public, unlike the collector, so the screen can reach the sensor reader directly as well as
     * through refreshSensors.
     */
    public final SensorReader sensorReader;

    public DeviceInfoViewModel(Application app) {
        super(app);
        collector    = new DeviceDataCollector(app);
        sensorReader = new SensorReader(app);
    }

    /**
     * Uses setValue, so this must be called on the main thread. The trust result is evaluated from
     * the same info object published to deviceInfo, so both observers see one consistent snapshot.
     */
    public void loadDeviceInfo() {
        DeviceInfo info = collector.getDeviceInfo();
        _deviceInfo.setValue(info);
        _appCount.setValue(collector.getInstalledAppCount());
        _trustScore.setValue(TrustScoreEngine.evaluate(getApplication(), info));
    }

    public void refreshSensors() {
        // Also uses setValue, so call it on the main thread; each call replaces the whole list.
        _sensorReadings.setValue(sensorReader.getReadings());
    }
}
