/*
 * Tests RowRepository caching in a context whose properties turn on null-object and list caching
 * by default, switch both off for PlainRepository, and disable caching for OffRepository. Rows are
 * cached in the "row" region under "t1.", an optional type segment and the id. The tests cover
 * read-through with copies, key shapes and skip switches, when caching is off, paged and filtered
 * queries that fetch ids and then fill rows through get, id lookups, and tree building.
 */
package com.lc.ibps.base.framework;

import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.Mockito.*;

import com.lc.ibps.api.base.page.Page;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.framework.Fixtures.OffRepository;
import com.lc.ibps.base.framework.Fixtures.PlainRepository;
import com.lc.ibps.base.framework.Fixtures.Row;
import com.lc.ibps.base.framework.Fixtures.RowRepository;
import com.lc.ibps.base.framework.page.PageList;
import com.lc.ibps.base.framework.page.PageResult;
import com.lc.ibps.base.framework.persistence.entity.AbstractPo;

import java.util.ArrayList;
import java.util.List;

import net.oschina.j2cache.CacheChannel;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.annotation.DirtiesContext;

/**
 * Per-class keys use the binary class name, with $ before a nested class, between "cache." and the
 * setting.
 */
@SpringBootTest(classes = TestApplication.class, properties = {
		"cache.default.null-object=true",
		"cache.default.list.enabled=true",
		"cache.com.lc.ibps.base.framework.Fixtures$PlainRepository.null-object=false",
		"cache.com.lc.ibps.base.framework.Fixtures$PlainRepository.list.enabled=false",
		"cache.com.lc.ibps.base.framework.Fixtures$OffRepository.enabled=false" })
@DirtiesContext
class RepositoryTest {

	@Autowired
	private CacheChannel channel;

	// A new repository per test, with its own mock DAO and counters.
	private final RowRepository repo = new RowRepository();
	private final Page page = new Page() {
	};
	private final QueryFilter filter = new QueryFilter() {
	};

	@BeforeEach
	void clearCache() {
		// The Spring context and its cache are shared by all tests in the class, so the region is
		// cleared before each one.
		channel.clear("row");
	}

	@Test
	void getReadsTheDaoOnceThenTheCacheAndReturnsCopies() {
		when(repo.dao.get("1")).thenReturn(new Row("1", "a"));
		Row first = repo.get("1");
		// Changing the returned row does not change the cached one, so get returns copies.
		first.name = "changed";
		assertEquals("a", repo.get("1").name);
		// The second get is served from the cache, yet internalLoads is 2, so internal data is
		// loaded on every get.
		verify(repo.dao, times(1)).get("1");
		assertTrue(channel.exists("row", "t1.1"));
		assertEquals(2, repo.internalLoads);

		assertEquals("a", repo.load("1").getData().name);
		// load returns null for an id the DAO does not know instead of a domain with no data.
		assertNull(repo.load("2"));
	}

	@Test
	void cacheKeysNullRowsAndSkipSwitches() {
		repo.type = "org";
		when(repo.dao.get("1")).thenReturn(new Row("1", "a"));
		repo.get("1");
		assertTrue(channel.exists("row", "t1.org.1"));
		// Id 9 is unknown, but with null-object caching on its miss is cached too, so later reads
		// can skip the DAO.
		repo.get("9");
		assertTrue(channel.exists("row", "t1.org.9"));
		new PlainRepository().get("9");
		// PlainRepository has null-object caching off, so its miss leaves no "t1.9" entry.
		assertFalse(channel.exists("row", "t1.9"));

		repo.setSkipCache();
		repo.setSkipInternal();
		repo.get("1");
		repo.get("1");
		// With both skip flags set, both reads go to the DAO, raising its count from 1 to 3, and
		// add no internal loads.
		verify(repo.dao, times(3)).get("1");
		assertEquals(2, repo.internalLoads);
		repo.removeSkipCache();
		repo.removeSkipInternal();
		repo.get("1");
		assertEquals(3, repo.internalLoads);
		// After the flags are removed, the entry cached by the first read serves the get, so the
		// DAO count stays at 3 and only internalLoads rises.
		verify(repo.dao, times(3)).get("1");
	}

	@Test
	void cachingIsOffWithoutAnInternalCacheNameOrWhenTheClassDisablesIt() {
		// A null cache name and a class disabled by property both turn caching off, so each
		// repository calls its DAO twice for two reads.
		repo.cacheName = null;
		for (RowRepository r : List.of(repo, new OffRepository())) {
			r.get("1");
			r.get("1");
			verify(r.dao, times(2)).get("1");
		}
	}

	@Test
	void findPagedFillsIdRowsThroughGetAndKeepsThePageList() {
		PageResult pageResult = new PageResult(1, 10, 2);
		// With caching on, findPaged asks the DAO for a page of id-only rows, fills each one
		// through get, and keeps the DAO's PageList, so totalCount 2 survives.
		when(repo.dao.findIdsPaged(null, page)).thenReturn(new PageList<>(List.of(new Row("1", null), new Row("2", null)), pageResult));
		when(repo.dao.get("1")).thenReturn(new Row("1", "a"));
		when(repo.dao.get("2")).thenReturn(new Row("2", "b"));
		List<Row> rows = repo.findPaged(page);
		assertEquals(List.of("a", "b"), rows.stream().map(r -> r.name).toList());
		assertEquals(2, ((PageList<Row>) rows).getPageResult().getTotalCount());

		// With caching off, findPaged returns the DAO's findPaged list unchanged.
		repo.cacheName = null;
		List<Row> plain = List.of(new Row("3", "c"));
		when(repo.dao.findPaged(page)).thenReturn(plain);
		assertSame(plain, repo.findPaged(page));
	}

	@Test
	void queriesUseTheListCacheOnlyWhenItIsOn() {
		when(repo.dao.get("1")).thenReturn(new Row("1", "a"));
		when(repo.dao.queryIdsByQueryFilter(filter)).thenReturn(List.of(new Row("1", null)));
		when(repo.dao.queryByQueryFilter("cached", filter)).thenReturn(List.of(new Row("1", null)));
		when(repo.dao.queryByQueryFilter("origin", filter)).thenReturn(List.of(new Row("2", "raw")));
		when(repo.dao.findByKey("cached", filter)).thenReturn(List.of(new Row("1", null)));
		when(repo.dao.findByKey("origin", filter)).thenReturn(List.of(new Row("2", "raw")));
		// query reads the ids and then fills them through get, so the row named "a" comes from
		// get("1").
		assertEquals("a", repo.query(filter).get(0).name);
		// A non-blank cached key selects the id statement whose rows are filled through get. A
		// blank key such as " " or null falls back to the origin statement and returns its rows as
		// they are.
		assertEquals("a", repo.queryByKey("origin", "cached", filter).get(0).name);
		assertEquals("raw", repo.queryByKey("origin", " ", filter).get(0).name);
		assertEquals("a", repo.findByKey("origin", "cached", filter).get(0).name);
		assertEquals("raw", repo.findByKey("origin", null, filter).get(0).name);

		PlainRepository plain = new PlainRepository();
		when(plain.dao.queryByQueryFilter(filter)).thenReturn(List.of(new Row("3", "c")));
		when(plain.dao.queryByQueryFilter("origin", filter)).thenReturn(List.of(new Row("4", "d")));
		// With list caching off, both calls use the DAO's full queries: the cached key is ignored
		// and no id query or get happens. getInternal still ran for the rows returned, giving two
		// internal loads.
		assertEquals("c", plain.query(filter).get(0).name);
		assertEquals("d", plain.queryByKey("origin", "cached", filter).get(0).name);
		verify(plain.dao, never()).queryIdsByQueryFilter(any());
		verify(plain.dao, never()).get(any());
		assertEquals(2, plain.internalLoads);
	}

	@Test
	void findByIdsDropsMissingRowsAndBuildsInternalDataOnlyWhenAsked() {
		when(repo.dao.get("1")).thenReturn(new Row("1", "a"));
		// Ids the DAO does not know are dropped, so two ids give one row, and buildInternalList is
		// not called.
		assertEquals(1, repo.findByIds(List.of("1", "2")).size());
		assertNull(repo.built);
		repo.setBuildInternal();
		List<Row> rows = repo.findByIds(List.of("1"));
		// Once setBuildInternal is on, the same list that findByIds returns is passed to
		// buildInternalList.
		assertSame(rows, repo.built);

		List<Row> all = List.of(new Row("5", "e"));
		when(repo.dao.findAll()).thenReturn(all);
		when(repo.dao.find()).thenReturn(all);
		when(repo.dao.queryAll()).thenReturn(all);
		when(repo.dao.countAll()).thenReturn(7);
		// findAll, find, queryAll and countAll return the DAO's results as they are.
		assertSame(all, repo.findAll());
		assertSame(all, repo.find());
		assertSame(all, repo.queryAll());
		assertEquals(7, repo.countAll());
	}

	@Test
	@SuppressWarnings({ "rawtypes", "unchecked" })
	void convertToTreeNestsRowsByDepthAndParent() {
		Row root = new Row("r", null, 1);
		Row child = new Row("c", "r", 2);
		Row grandchild = new Row("g", "c", 3);
		Row orphan = new Row("o", "x", 2);
		// Input order does not matter: each row is attached under the row whose id matches its
		// parentId. The orphan's parent "x" is not in the list, so it is dropped, and only the
		// depth-1 root is returned.
		assertEquals(List.of(root), repo.tree(List.of(grandchild, orphan, child, root)));
		assertEquals(List.of(child), root.subs);
		assertEquals(List.of(grandchild), child.subs);

		// Raw types let an entity that is not a TreeType into the list, and then the tree comes
		// back empty instead of throwing.
		List mixed = new ArrayList(List.of(new Row("r2", null, 1)));
		mixed.add(new AbstractPo<String>() {
		});
		assertTrue(repo.tree(mixed).isEmpty());
	}
}
