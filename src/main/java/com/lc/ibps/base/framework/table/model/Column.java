package com.lc.ibps.base.framework.table.model;

/**
 * 表的列
 *
 */
public class Column {
}
