/*
 * Paging metadata: page number, page size stored as limit, and total row count. It has no setters
 * and is serializable so it survives deep copies of a PageList. pageNo is boxed and may be null.
 */
package com.lc.ibps.base.framework.page;

import java.io.Serializable;

/**
 * 分页结果
 *
 */
public class PageResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer pageNo;
	private int limit;
	private int totalCount;

	public PageResult(Integer pageNo, int limit, int totalCount) {
		this.pageNo = pageNo;
		this.limit = limit;
		this.totalCount = totalCount;
	}

	public Integer getPageNo() {
		return pageNo;
	}

	public int getLimit() {
		return limit;
	}

	public int getTotalCount() {
		return totalCount;
	}
}
