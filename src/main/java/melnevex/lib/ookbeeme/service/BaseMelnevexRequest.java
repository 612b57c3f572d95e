package melnevex.lib.ookbeeme.service;

import org.springframework.http.HttpHeaders;

/**
 * Base of the JSON requests run through RoboSpice: the REST template of
 * {@link MelnevexSpiceRequest} (JSON, language, version and ETag headers, Jackson 2 converter)
 * plus the caller's authorisation token, its token version, the device id and the
 * hide-mature flag, sent as headers on every call that the subclass makes.
 *
 * @param <T> the parsed result
 */
public abstract class BaseMelnevexRequest<T> extends MelnevexSpiceRequest<T> {
    public static final int TOKEN_VERSION_1 = 1;
    public static final int TOKEN_VERSION_2 = 2;
    public static final String HEADER_AUTHORIZATION = "Authorization";
    public static final String HEADER_TOKEN_VERSION = "TokenVersion";
    public static final String HEADER_APP_CODE = "Melnevex-AppCode";
    public static final String HEADER_DEVICE_ID = "DeviceId";
    public static final String HEADER_HIDE_MATURE = "Melnevex-Hide-Mature";

    protected String mAppCode;
    protected String mAuthorizeToken;
    protected int mTokenVersion;
    protected String mDeviceId;
    protected boolean mHideMature;

    /**
     * @param url     the full URL of the call
     * @param clazz   the result type
     * @param appcode the app code (or tag) of the call
     */
    public BaseMelnevexRequest(String url, Class<T> clazz, String appcode) {
        super(url, clazz);
        this.mAppCode = appcode;
    }

    public String getAppcode() {
        return mAppCode;
    }

    /**
     * Sets the token sent as {@code Authorization: Token token="..."}; null sends none.
     */
    public void setAuthorzieToken(String token) {
        this.mAuthorizeToken = token;
    }

    public void setTokenVersion(int version) {
        this.mTokenVersion = version;
    }

    public void setDeviceId(String deviceId) {
        this.mDeviceId = deviceId;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public void setHideMature(boolean hideMature) {
        this.mHideMature = hideMature;
    }

    public boolean isHideMature() {
        return mHideMature;
    }

    /**
     * Adds this request's token, token version, app code, device id and mature flag after the
     * version headers of the base class.
     */
    @Override
    protected void addVersionApp(HttpHeaders headers) {
        super.addVersionApp(headers);
        if (mAuthorizeToken != null && mAuthorizeToken.length() > 0) {
            headers.set(HEADER_AUTHORIZATION, "Token token=\"" + mAuthorizeToken + "\"");
        }
        if (mTokenVersion > 0) {
            headers.set(HEADER_TOKEN_VERSION, String.valueOf(mTokenVersion));
        }
        if (mAppCode != null) {
            headers.set(HEADER_APP_CODE, mAppCode);
        }
        if (mDeviceId != null) {
            headers.set(HEADER_DEVICE_ID, mDeviceId);
        }
        headers.set(HEADER_HIDE_MATURE, String.valueOf(mHideMature));
    }
}
