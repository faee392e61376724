package com.lc.ibps.api.base.page;

/**
 * 分页参数，原样传给应用的 DAO。
 *
 */
public interface Page {
}
