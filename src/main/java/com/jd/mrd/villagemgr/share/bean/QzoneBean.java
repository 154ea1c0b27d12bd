package com.jd.mrd.villagemgr.share.bean;

/**
 * The bean the Qzone channel expects for image and app shares.
 */
public class QzoneBean extends ShareBean {
}
