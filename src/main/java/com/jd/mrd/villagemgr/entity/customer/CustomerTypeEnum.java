/*
 * Three constants; their declaration order fixes the ordinals as 0, 1 and 2.
 */
package com.jd.mrd.villagemgr.entity.customer;

/**
 * 新增客户的统计周期：本周、本月、全部
 */
public enum CustomerTypeEnum {
	WEEK, MONTH, ALL
}
