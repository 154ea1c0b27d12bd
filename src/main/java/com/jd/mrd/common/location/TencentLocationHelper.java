package com.jd.mrd.common.location;

import android.content.Context;

import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;

/**
 * 腾讯位置服务的基类封装
 *
 */
public abstract class TencentLocationHelper implements TencentLocationListener {

	private TencentLocationManager mLocationManager;// 腾讯类
	/**
	 * Set on every startLocation call; when true, the first location callback ends the updates.
	 */
	private boolean isRunOnly;// 是否只运行一次

	public TencentLocationHelper(Context context) {
		mLocationManager = TencentLocationManager.getInstance(context);
	}

	/**
	 * 设置坐标系
	 *
	 * @param coordinate_type
	 */
	public void setCoordinateType(int coordinate_type) {
		if (mLocationManager != null) {
			mLocationManager.setCoordinateType(coordinate_type);
		}
	}

	/**
	 * 开始定位
	 *
	 * @param timeInterval 定位间隔
	 * @param isRunOnly    是否只定位一次
	 */
	public void startLocation(long timeInterval, boolean isRunOnly) {
		this.isRunOnly = isRunOnly;
		try {
			// 获取request
			TencentLocationRequest request = TencentLocationRequest.create()
					.setRequestLevel(0)
					.setAllowCache(false) // 禁用缓存
					.setInterval(timeInterval);// 定位间隔
			// 开始定位
			if (mLocationManager != null) {
				mLocationManager.requestLocationUpdates(request, this);
			}
		} catch (Exception e) {
			// Failures while building or registering the request are reported through
			// locationError instead of reaching the caller.
			e.printStackTrace();
			locationError();
		}
	}

	/**
	 * 停止定位
	 */
	public void stopLocation() {
		if (mLocationManager != null) {
			mLocationManager.removeUpdates(this);
		}
	}

	@Override
	public void onStatusUpdate(String name, int status, String desc) {
		statusUpdate(name, status, desc);
	}

	@Override
	public void onLocationChanged(TencentLocation location, int error, String reason) {
		locationChanged(location, error, reason);
		// Stopping comes after locationChanged, so a single-shot caller still gets the result,
		// even one carrying a nonzero error code.
		if (isRunOnly) {
			stopLocation();
		}
	}

	/**
	 * Called when there's a status update.
	 *
	 * @param name   Name of the data provider for the updated status.
	 * @param status Current status.
	 * @param desc   Description of the current status.
	 */
	protected abstract void statusUpdate(String name, int status, String desc);

	/**
	 * Called when the location has changed.
	 *
	 * @param location The location returned by the locating service.
	 * @param error    Error code of the locating request.
	 * @param reason   Description of the locating result.
	 */
	protected abstract void locationChanged(TencentLocation location, int error, String reason);

	/**
	 * 定位错误
	 */
	protected abstract void locationError();
}
