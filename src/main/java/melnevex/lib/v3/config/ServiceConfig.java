/*
 * Holds the service, payment and external endpoint strings given at construction, along with one
 * AudioObserveManager and two ErrorHandlingSpiceManager instances, all created when the
 * ServiceConfig is built. Both spice managers run on RoboSpice's JacksonSpringAndroidSpiceService.
 * One is handed out for general app requests and the other for library downloads.
 */
package melnevex.lib.v3.config;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;

import melnevex.lib.ookbeeme.service.ErrorHandlingSpiceManager;
import melnevex.lib.v3.service.core.AudioObserveManager;

public class ServiceConfig {
    private AudioObserveManager mAudioObserveManager = new AudioObserveManager();
    private ErrorHandlingSpiceManager mSpiceManager = new ErrorHandlingSpiceManager(JacksonSpringAndroidSpiceService.class);
    /**
     * A separate instance returned by getLibrarySpiceManagerApplication; it shares only the
     * service class with mSpiceManager.
     */
    private ErrorHandlingSpiceManager mLibraryDownloadSpiceManager = new ErrorHandlingSpiceManager(JacksonSpringAndroidSpiceService.class);
    private String _service;
    private String _payment;
    private String _external;

    public ServiceConfig(String service, String payment, String external) {
        _service = service;
        _payment = payment;
        _external = external;
    }

    public String getService() {
        return _service;
    }

    public String getPayment() {
        return _payment;
    }

    public String getExternalService() {
        return _external;
    }

    public AudioObserveManager getAudioObserveManager() {
        return mAudioObserveManager;
    }

    public ErrorHandlingSpiceManager getSpiceManagerApplication() {
        return mSpiceManager;
    }

    public ErrorHandlingSpiceManager getLibrarySpiceManagerApplication(){
        return mLibraryDownloadSpiceManager;
    }
}
