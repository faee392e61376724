/*
 * Tree node contract giving depth, parent id and id, and accepting child nodes.
 */
package com.lc.ibps.base.framework.persistence.entity;

import java.io.Serializable;

/**
 * 树型实体
 *
 * @param <T> 子节点类型
 */
public interface TreeType<T> {
	Integer getDepth();

	Serializable getParentId();

	Serializable getId();

	void addSub(T sub);
}
