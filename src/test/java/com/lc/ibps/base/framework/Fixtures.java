/*
 * Test doubles for the parts an application writes. Row is a string-keyed tree entity with public
 * fields the tests read directly. RowDomain writes through the DAOs passed to its constructor.
 * RowRepository reads through its own Mockito query DAO and exposes fields that RepositoryTest
 * sets and checks. The two empty subclasses give the per-class cache properties in RepositoryTest
 * distinct class names to target.
 */
package com.lc.ibps.base.framework;

import static org.mockito.Mockito.mock;

import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.persistence.entity.AbstractPo;
import com.lc.ibps.base.framework.persistence.entity.TreeType;
import com.lc.ibps.base.framework.repository.AbstractRepository;

import java.util.ArrayList;
import java.util.List;

/**
 * The parts an application writes: an entity, its domain and its repositories over mocked DAOs.
 */
public class Fixtures {

	public static class Row extends AbstractPo<String> implements TreeType<Row> {
		private static final long serialVersionUID = 1L;
		public String name;
		public Integer depth;
		public String parentId;
		/**
		 * Children attached by the repository's convertToTree through addSub.
		 */
		public List<Row> subs = new ArrayList<>();

		public Row(String id, String name) {
			this.id = id;
			this.name = name;
		}

		public Row(String id, String parentId, Integer depth) {
			// The tree constructor reuses the id as the name, which keeps rows identifiable in
			// tree assertions.
			this(id, id);
			this.parentId = parentId;
			this.depth = depth;
		}

		@Override
		public Integer getDepth() {
			return depth;
		}

		@Override
		public String getParentId() {
			return parentId;
		}

		@Override
		public void addSub(Row sub) {
			subs.add(sub);
		}
	}

	public static class RowDomain extends AbstractDomain<String, Row> {
		private static final long serialVersionUID = 1L;

		public RowDomain(IDao<String, Row> dao, IQueryDao<String, Row> queryDao) {
			setDao(dao);
			setQueryDao(queryDao);
		}

		/**
		 * Empty: the constructor already sets both DAOs.
		 */
		@Override
		protected void init() {
		}

		@Override
		public String getInternalCacheName() {
			// The region DomainTest reads to check eviction.
			return "row";
		}
	}

	@SuppressWarnings("unchecked")
	public static class RowRepository extends AbstractRepository<String, Row, RowDomain> {
		/**
		 * Each repository instance has its own mock, so the call counts in RepositoryTest belong
		 * to that instance only.
		 */
		public final IQueryDao<String, Row> dao = mock(IQueryDao.class);
		/**
		 * Mutable so tests can set it to null, which RepositoryTest shows turns caching off.
		 */
		public String cacheName = "row";
		/**
		 * Cache key segment: with "" a key is "t1.1", with "org" it is "t1.org.1".
		 */
		public String type = "";
		/**
		 * Counts getInternal calls, so tests can see when internal data is loaded and when
		 * setSkipInternal suppresses it.
		 */
		public int internalLoads;
		/**
		 * Holds the list given to buildInternalList; it stays null until setBuildInternal is
		 * called on the repository.
		 */
		public List<Row> built;

		@Override
		protected IQueryDao<String, Row> getQueryDao() {
			return dao;
		}

		@Override
		public RowDomain newInstance() {
			// The domain gets no write DAO, only this repository's query DAO.
			return new RowDomain(null, dao);
		}

		@Override
		public RowDomain newInstance(Row po) {
			RowDomain domain = newInstance();
			domain.setData(po);
			return domain;
		}

		@Override
		public String getInternalCacheName() {
			return cacheName;
		}

		@Override
		public String getInternalType() {
			return type;
		}

		@Override
		public void getInternal(Row p) {
			internalLoads++;
		}

		@Override
		protected void buildInternalList(List<Row> list) {
			built = list;
		}

		public List<Row> tree(List<Row> rows) {
			// Exposes the protected convertToTree to RepositoryTest.
			return convertToTree(rows);
		}
	}

	/** Configured per class with null-object and list caching off. */
	public static class PlainRepository extends RowRepository {
	}

	/** Configured per class with caching off. */
	public static class OffRepository extends RowRepository {
	}
}
