/*
 * Eager singleton, built when the class loads, that reads the service config once and wraps its
 * book, payment and external endpoints in typed service objects returned by the getters.
 */
package melnevex.lib.v3.service.core;

import java.net.MalformedURLException;
import java.net.URL;

import melnevex.lib.v3.config.MelnevexConfig;
import melnevex.lib.v3.config.ServiceConfig;

public class ObClientV3Service {

	private static ObClientV3Service INSTANCE = new ObClientV3Service();
	private ObClientBookService _bookservice;
	private ObPaymentService _paymentservice;	
	private ExternalService _externalService;

	private ObClientV3Service() {
		ServiceConfig config = MelnevexConfig.getInstance().getServiceConfig();
		try {
			_bookservice = new ObClientBookService(new URL(config.getService()));
			_paymentservice = new ObPaymentService(new URL(config.getPayment()));
			_externalService = new ExternalService(new URL(config.getExternalService()));
			
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}	
	}
	
	public static ObClientV3Service getInstance() {
		return INSTANCE;
	}
	
	public ObClientBookService getBookService() {
		return _bookservice;
	}
	
	public ObPaymentService getPaymentsService() {
		return _paymentservice;
	}
	
	public ExternalService getExternalService() {
		return _externalService;
	}
}
