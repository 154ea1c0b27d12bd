/*
 * Paging state where curPage has a setter but totalPage only a getter, so totalPage stays 0 unless
 * filled by reflection.
 */
package com.jd.mrd.villagemgr.entity.customer;

/**
 * 分页信息：当前页与总页数
 */
public class PageUtil {

	/** 当前页，未加载时为0 */
	private int curPage;
	/** 总页数 */
	private int totalPage;

	public int getCurPage() {
		return curPage;
	}

	public void setCurPage(int curPage) {
		this.curPage = curPage;
	}

	public int getTotalPage() {
		return totalPage;
	}
}
