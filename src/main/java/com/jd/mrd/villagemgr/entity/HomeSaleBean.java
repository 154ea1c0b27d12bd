/*
 * One product entry that can be passed through a Parcel, for example in Intent extras.
 * writeToParcel and the private Parcel constructor must handle the five fields in the same order,
 * or values shift into the wrong fields.
 */
package com.jd.mrd.villagemgr.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 一件热销商品
 */
public class HomeSaleBean implements Parcelable {

	/** 商品名称 */
	private String wareName;
	/** 商品图片 */
	private String image;
	/** 商品详情地址 */
	private String url;
	/** 京东价 */
	private float jdPrice;
	/** 市场价 */
	private float mPrice;

	public HomeSaleBean() {
	}

	private HomeSaleBean(Parcel in) {
		wareName = in.readString();
		image = in.readString();
		url = in.readString();
		jdPrice = in.readFloat();
		mPrice = in.readFloat();
	}

	public String getWareName() {
		return wareName;
	}

	public String getImage() {
		return image;
	}

	public String getUrl() {
		return url;
	}

	public float getJdPrice() {
		return jdPrice;
	}

	public float getmPrice() {
		return mPrice;
	}

	@Override
	public int describeContents() {
		// Returns 0 because the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(wareName);
		dest.writeString(image);
		dest.writeString(url);
		dest.writeFloat(jdPrice);
		dest.writeFloat(mPrice);
	}

	/**
	 * Android finds this creator through the public static field named CREATOR and uses it to
	 * rebuild single beans and arrays of them.
	 */
	public static final Parcelable.Creator<HomeSaleBean> CREATOR = new Parcelable.Creator<HomeSaleBean>() {

		@Override
		public HomeSaleBean createFromParcel(Parcel source) {
			return new HomeSaleBean(source);
		}

		@Override
		public HomeSaleBean[] newArray(int size) {
			return new HomeSaleBean[size];
		}
	};
}
