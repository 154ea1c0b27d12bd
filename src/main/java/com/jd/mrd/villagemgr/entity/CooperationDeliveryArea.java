/*
 * A Serializable type with no fields of its own; its serialVersionUID is fixed at 1.
 */
package com.jd.mrd.villagemgr.entity;

import java.io.Serializable;

/**
 * 寄件员配送区域（CooperationMessage.cooperationDeliveryArea的元素）
 */
public class CooperationDeliveryArea implements Serializable {

	private static final long serialVersionUID = 1L;
}
