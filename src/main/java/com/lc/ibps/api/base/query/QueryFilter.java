package com.lc.ibps.api.base.query;

/**
 * 查询过滤器，原样传给应用的 DAO。
 *
 */
public interface QueryFilter {
}
