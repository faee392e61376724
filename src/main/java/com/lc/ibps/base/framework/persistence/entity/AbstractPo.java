/*
 * Base entity that keeps the primary key in a protected field, so subclasses such as the test Row
 * can set it directly in constructors.
 */
package com.lc.ibps.base.framework.persistence.entity;

import java.io.Serializable;

/**
 * 持久化对象基类
 *
 * @param <PK>
 */
public abstract class AbstractPo<PK extends Serializable> implements PO<PK> {

	private static final long serialVersionUID = 1L;

	protected PK id;

	@Override
	public PK getId() {
		return id;
	}

	public void setId(PK id) {
		this.id = id;
	}
}
