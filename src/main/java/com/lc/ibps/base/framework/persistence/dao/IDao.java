/*
 * Write side of persistence, implemented by the application. It offers single, MyBatis-batch and
 * JDBC-batch creates and updates, statements chosen by SQL key, and delete by id. DomainTest
 * checks which of these each domain operation calls.
 */
package com.lc.ibps.base.framework.persistence.dao;

import java.util.List;

/**
 * <pre>
 * 描述：写操作的接口，由应用实现
 * </pre>
 */
public interface IDao<PK, P> {

	public void create(P entity);

	public void createMybatisBatch(List<P> entities);

	public void createJdbcBatch(List<P> entities);

	public void update(P entity);

	public void updateMybatisBatch(List<P> entities);

	public void updateJdbcBatch(List<P> entities);

	public void updateByKey(String sqlKey, Object params);

	public void deleteByKey(String sqlKey, Object params);

	public void delete(PK id);
}
