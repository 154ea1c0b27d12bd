/*
 * Paging query made of a period, a page and an account. jdAccount has a setter but no getter, so
 * it can be set but not read back through this class.
 */
package com.jd.mrd.villagemgr.entity.customer;

/**
 * 我的客户分页查询条件，整体转成JSON作为param发送
 */
public class CustomerDto {

	/** 统计周期 */
	private CustomerTypeEnum type;
	/** 分页 */
	private PageUtil page;
	/** 京东账号 */
	private String jdAccount;

	public CustomerTypeEnum getType() {
		return type;
	}

	public void setType(CustomerTypeEnum type) {
		this.type = type;
	}

	public PageUtil getPage() {
		return page;
	}

	public void setPage(PageUtil page) {
		this.page = page;
	}

	public void setJdAccount(String jdAccount) {
		this.jdAccount = jdAccount;
	}
}
