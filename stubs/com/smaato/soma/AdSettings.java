/* Stand-in for the Smaato SDK's ad settings (ad networks are not rebuilt): the ids a load uses. */
package com.smaato.soma;

public class AdSettings {
	int publisherId;
	int adspaceId;

	public void setPublisherId(int id) {
		publisherId = id;
	}

	public void setAdspaceId(int id) {
		adspaceId = id;
	}

	/** The ad unit id a stand-in load checks: empty while no adspace is set. */
	public String adUnitId() {
		return adspaceId == 0 ? "" : publisherId + "/" + adspaceId;
	}
}
