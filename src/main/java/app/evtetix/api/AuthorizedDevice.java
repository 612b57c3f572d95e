package app.evtetix.api;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One device that the member has authorized: the items of AuthorizedDevicesData and the payload of
 * a DeviceActionResponse. Its deviceId is the path segment that the device action and delete
 * builders take.
 */
public class AuthorizedDevice {
    @JsonProperty("deviceId")
    private String deviceId;

    @JsonProperty("deviceName")
    private String deviceName;

    @JsonProperty("deviceModel")
    private String deviceModel;

    @JsonProperty("deviceKey")
    private String deviceKey;

    @JsonProperty("deviceType")
    private String deviceType;

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getDeviceKey() {
        return deviceKey;
    }

    public String getDeviceType() {
        return deviceType;
    }
}
