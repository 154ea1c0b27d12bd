/*
 * A Serializable type with no fields of its own; its serialVersionUID is fixed at 1.
 */
package com.jd.mrd.villagemgr.entity;

import java.io.Serializable;

/**
 * 合作方对应的村点信息（CooperationMessage.cooperationVillage的元素）
 */
public class CooperationVillage implements Serializable {

	private static final long serialVersionUID = 1L;
}
