// Stand-in for the Tencent location SDK's TencentLocationRequest: how often to report a location.
package com.tencent.map.geolocation;

public class TencentLocationRequest {
	private long interval;

	public static TencentLocationRequest create() {
		return new TencentLocationRequest();
	}

	public TencentLocationRequest setRequestLevel(int requestLevel) {
		return this;
	}

	public TencentLocationRequest setAllowCache(boolean allowCache) {
		return this;
	}

	public TencentLocationRequest setInterval(long interval) {
		this.interval = interval;
		return this;
	}

	long getInterval() {
		return interval;
	}
}
