/*
 * Drives RowDomain against mocked DAOs inside the Spring test context and checks both the DAO
 * calls and which cache entries remain. Cached rows sit in the "row" region under
 * TestApplication.TENANT, a dot and the id. The tests cover save choosing create or update, batch
 * writes following the MyBatis switch, and deletes and keyed writes evicting every id they touch.
 */
package com.lc.ibps.base.framework;

import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.Mockito.*;

import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.framework.Fixtures.Row;
import com.lc.ibps.base.framework.Fixtures.RowDomain;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;

import java.util.List;

import net.oschina.j2cache.CacheChannel;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.annotation.DirtiesContext;

/**
 * DirtiesContext discards the context after this class, so entries left in the shared cache
 * channel do not reach other test classes.
 */
@SpringBootTest(classes = TestApplication.class)
@DirtiesContext
@SuppressWarnings("unchecked")
class DomainTest {

	@Autowired
	private CacheChannel channel;

	/**
	 * JUnit creates a test instance per method by default, so each test gets fresh mocks with no
	 * recorded calls.
	 */
	private final IDao<String, Row> dao = mock(IDao.class);
	private final IQueryDao<String, Row> queryDao = mock(IQueryDao.class);
	private RowDomain domain;

	@BeforeEach
	void newDomain() {
		domain = new RowDomain(dao, queryDao);
	}

	/**
	 * Puts rows into the cache as if they had been read earlier, so the tests can check that
	 * writes evict them.
	 */
	private void put(String... ids) {
		for (String id : ids) {
			channel.set("row", TestApplication.TENANT + "." + id, new Row(id, id));
		}
	}

	private boolean cached(String id) {
		return channel.exists("row", TestApplication.TENANT + "." + id);
	}

	@Test
	void saveCreatesNewRowsAndUpdatesStoredOnesEvictingAroundTheUpdate() {
		// A row with no id is created and receives a generated id that starts with "id-".
		Row fresh = new Row(null, "a");
		domain.save(fresh);
		verify(dao).create(fresh);
		assertTrue(fresh.getId().startsWith("id-"));

		// The query DAO mock returns null for "p1", so save still creates the row and keeps its
		// preset id.
		Row preset = new Row("p1", "b");
		domain.save(preset);
		verify(dao).create(preset);
		assertEquals("p1", preset.getId());

		Row stored = new Row("s1", "c");
		// Once the query DAO finds "s1", save treats the row as stored and calls update instead of
		// create.
		when(queryDao.get("s1")).thenReturn(stored);
		put("s1");
		// The entry is gone while the DAO writes, and one cached meanwhile is dropped afterwards.
		doAnswer(inv -> {
			assertFalse(cached("s1"));
			put("s1");
			return null;
		}).when(dao).update(stored);
		domain.setData(stored);
		domain.save();
		verify(dao).update(stored);
		// Only the fresh and preset rows were created; the stored row went only to update.
		verify(dao, times(2)).create(any());
		assertFalse(cached("s1"));

		// A domain with no data set rejects create with BaseException.
		assertThrows(BaseException.class, () -> new RowDomain(dao, queryDao).create());
	}

	@Test
	void batchesAssignIdsAndFollowTheMybatisSwitch() {
		// The list itself is immutable, but its rows are not, so createBatch can assign an id to
		// the first row while the second keeps "k".
		List<Row> rows = List.of(new Row(null, "a"), new Row("k", "b"));
		domain.setDatas(rows);
		domain.createBatch();
		// Without the switch, batches go to the JDBC methods.
		verify(dao).createJdbcBatch(rows);
		assertTrue(rows.get(0).getId().startsWith("id-"));
		assertEquals("k", rows.get(1).getId());

		domain.setMybatisBatch();
		domain.createBatch();
		verify(dao).createMybatisBatch(rows);
		// Both ids are cached before the batch update, and the assertion below shows the update
		// evicts both.
		put(rows.get(0).getId(), "k");
		domain.updateBatch();
		verify(dao).updateMybatisBatch(rows);
		assertFalse(cached(rows.get(0).getId()) || cached("k"));

		// With the switch removed, both batches go back to JDBC; times(2) counts this createBatch
		// and the first one.
		domain.removeMybatisBatch();
		domain.createBatch();
		domain.updateBatch();
		verify(dao, times(2)).createJdbcBatch(rows);
		verify(dao).updateJdbcBatch(rows);

		// An empty list is rejected by updateBatch with BaseException.
		domain.setDatas(List.of());
		assertThrows(BaseException.class, domain::updateBatch);
	}

	@Test
	void deletesAndKeyedWritesCallTheDaoAndEvictEachId() {
		// Every id that the calls below touch is cached first, so the final loop proves each one
		// is evicted.
		put("d1", "d2", "d3", "d4", "u1", "u2", "u3", "x1");
		Object params = new Object();
		domain.setData(new Row("d1", "a"));
		domain.delete();
		domain.delete("d2");
		domain.deleteByIds("d3", "d4");
		// A null id array makes no DAO call; verifyNoMoreInteractions below confirms this.
		domain.deleteByIds((String[]) null);
		// An array, a list and a single id each lead to one updateByKey call with the same params,
		// three in all, while each id is still evicted on its own.
		domain.update("upd", new String[] { "u1" }, params);
		domain.update("upd", List.of("u2"), params);
		domain.update("upd", "u3", params);
		domain.delete("del", List.of("x1"), params);

		for (String id : List.of("d1", "d2", "d3", "d4")) {
			verify(dao).delete(id);
		}
		verify(dao, times(3)).updateByKey("upd", params);
		verify(dao).deleteByKey("del", params);
		// No other DAO calls occurred; in particular, the keyed update and delete made no per-id
		// delete calls.
		verifyNoMoreInteractions(dao);
		for (String id : List.of("d1", "d2", "d3", "d4", "u1", "u2", "u3", "x1")) {
			assertFalse(cached(id), id);
		}
	}
}
