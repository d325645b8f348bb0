package state;

import com.telranix.ai.data.DeviceStatus;

/** Builds the local (no AI) summary for a device sample. */
public interface SummaryProvider {
    String summarize(DeviceStatus status);
}
