package melnevex.lib.ookbeeme.service.account2.user;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One device authorised on the user's account, as the authorized-devices list returns it.
 * The key and type identify the device when it is unregistered.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RegisteredDevice {
    @JsonProperty("deviceId")
    private String deviceId;
    @JsonProperty("deviceKey")
    private String deviceKey;
    @JsonProperty("deviceType")
    private String deviceType;
    @JsonProperty("deviceName")
    private String deviceName;
    @JsonProperty("deviceModel")
    private String deviceModel;

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceKey() {
        return deviceKey;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceModel() {
        return deviceModel;
    }
}
