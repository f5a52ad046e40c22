package com.fendaria.cgm.bulkdata;

/**
 * App events reported to the bulk-data layer; each method carries no data beyond the event itself.
 */
public interface BulkDataService {
	
	/**
	 * Raised when the app initiates a contact-us/tech-support event.
	 */
	void onContactTechSupport();
	
	/**
	 * Raised when the user opts in to post data outside of the initial opt-in.
	 */
	void onNonInitialOptInDataConsent();

    void onFatalException();

	void onTransmitterCommunicationEvent();
	void onAppEnteredForeground();
}
