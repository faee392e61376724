/*
 * Contract for a domain object that wraps one persistent entity and writes it through a DAO,
 * singly or in batches. DomainTest shows that batches use JDBC until setMybatisBatch is called and
 * again after removeMybatisBatch.
 */
package com.lc.ibps.base.framework.domain;

import com.lc.ibps.base.framework.IBase;
import com.lc.ibps.base.framework.persistence.entity.PO;

import java.io.Serializable;

/**
 * 领域接口
 *
 * @param <PK>
 * @param <P>
 */
public interface Domain<PK extends Serializable, P extends PO<PK>> extends IBase<PK, P> {

	P getData();

	void setData(P data);

	void setMybatisBatch();

	void removeMybatisBatch();

	Boolean isMybatisBatch();

	PK getId();

	void save();

	void create();

	void createBatch();

	void update();

	void updateBatch();

	void update(String sqlKey, PK id, Object params);

	void delete();

	void delete(PK id);

	void deleteByIds(PK... ids);
}
