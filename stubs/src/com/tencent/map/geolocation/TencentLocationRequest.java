// Stand-in for the Tencent location SDK's TencentLocationRequest: how often to report a location.
package com.tencent.map.geolocation;

public class TencentLocationRequest {
	private int requestLevel;
	private boolean allowCache;
	private long interval;

	public static TencentLocationRequest create() {
		return new TencentLocationRequest();
	}

	public TencentLocationRequest setRequestLevel(int requestLevel) {
		this.requestLevel = requestLevel;
		return this;
	}

	public TencentLocationRequest setAllowCache(boolean allowCache) {
		this.allowCache = allowCache;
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
