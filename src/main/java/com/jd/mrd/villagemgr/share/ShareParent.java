package com.jd.mrd.villagemgr.share;

import com.jd.mrd.villagemgr.share.bean.ShareBean;

/**
 * The common channel of the share classes (WeChat, QQ, Qzone). ShareFactory picks one of them and
 * sends the bean's content through the method for its kind.
 */
public abstract class ShareParent {

	/** 分享图片 */
	public abstract void shareImage(ShareBean sBean);

	/** 分享文字 */
	public abstract void shareText(ShareBean sBean);

	/** 分享app */
	public abstract void shareApp(ShareBean sBean);

	/** 分享网页 */
	public abstract void shareWebpage(ShareBean sBean);
}
