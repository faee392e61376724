/*
 * Covers the request handlers and response parsers without a server, using the shared cache
 * channel to inspect what storage parsing writes into the "response" region. The tests check the
 * IBPS request body built from query and page maps, IBPS response state, cause, list, paging and
 * object parsing, the flattening of a response into cache keys, and the default classes that pass
 * data through.
 */
package com.lc.ibps.base.framework;

import static com.lc.ibps.base.framework.response.parser.AbstractResponseParser.CACHE_REGION;
import static org.junit.jupiter.api.Assertions.*;

import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.framework.page.PageList;
import com.lc.ibps.base.framework.request.handler.DefaultRequestHandler;
import com.lc.ibps.base.framework.request.handler.IbpsRequestHandler;
import com.lc.ibps.base.framework.response.parser.DefaultResponseParser;
import com.lc.ibps.base.framework.response.parser.IbpsResponseParser;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.oschina.j2cache.CacheChannel;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.annotation.DirtiesContext;

@SpringBootTest(classes = TestApplication.class)
@DirtiesContext
class RemoteApiTest {

	/**
	 * One row with paging of page 2, limit 10 and totalCount 11, used to check PageList metadata.
	 */
	private static final String LIST = "{\"state\":200,\"data\":{\"dataResult\":[{\"id\":1,\"name\":\"a\"}],"
			+ "\"pageResult\":{\"pageNo\":2,\"limit\":10,\"totalCount\":11}}}";

	@Autowired
	private CacheChannel channel;

	private final IbpsResponseParser parser = new IbpsResponseParser();

	/**
	 * Fails with NullPointerException if the cache returns no element for the key; assertNull
	 * below relies on the element's value being null for a missing key.
	 */
	private Object stored(String key) {
		return channel.get(CACHE_REGION, key).getValue();
	}

	@Test
	void ibpsRequestHandlerBuildsTheJsonBody() {
		// LinkedHashMap keeps insertion order, so the order of the generated parameters can be
		// asserted.
		Map<String, Object> query = new LinkedHashMap<>();
		query.put("name", "x");
		query.put("age", 3);
		query.put("short", (short) 4);
		query.put("ratio", 1.5f);
		query.put("big", 5L);
		query.put("day", new Date(0));
		query.put("ratioD", 2.5d);
		query.put("empty", "");
		Map<String, Object> params = new HashMap<>(Map.of("query", query, "page", Map.of("pageNo", 2, "pageSize", 20)));
		Map<String, Object> result = new IbpsRequestHandler().handleQueryParameters(params);

		assertEquals("json", result.get("bodyType"));
		JSONObject body = JSONObject.fromObject(result.get("body"));
		JSONArray parameters = body.getJSONArray("parameters");
		// Each key is "Q^", the name, "^" and a type suffix: String SL, Integer N, Short SN, Float
		// FT, Long L, Date D, while Double also gets SL. The empty string is dropped, so eight
		// entries yield seven parameters.
		assertEquals(List.of("Q^name^SL", "Q^age^N", "Q^short^SN", "Q^ratio^FT", "Q^big^L", "Q^day^D", "Q^ratioD^SL"),
				parameters.stream().map(p -> ((JSONObject) p).getString("key")).toList());
		// The integer value stays numeric in the body rather than becoming text.
		assertEquals(3, parameters.getJSONObject(1).getInt("value"));
		assertEquals(2, body.getJSONObject("requestPage").getInt("pageNo"));
		// The page map's pageSize 20 is written to the body as limit.
		assertEquals(20, body.getJSONObject("requestPage").getInt("limit"));
		assertTrue(body.getJSONArray("sorts").isEmpty());
		// The handler empties the map it receives; the result holds only bodyType and body.
		assertTrue(params.isEmpty());

		// Without a query or page entry, the result is empty.
		assertTrue(new IbpsRequestHandler().handleQueryParameters(new HashMap<>(Map.of("other", 1))).isEmpty());
		Map<String, Object> raw = Map.of("a", 1);
		// The default handler returns the same map instance.
		assertSame(raw, new DefaultRequestHandler().handleQueryParameters(raw));
	}

	@Test
	void ibpsResponseParserReadsStateCauseListsAndObjects() {
		assertTrue(parser.isSuccess(LIST));
		String failed = "{\"state\":500,\"cause\":\"boom\"}";
		assertFalse(parser.isSuccess(failed));
		assertEquals("boom", parser.getCause(failed));
		// Text that is not JSON makes isSuccess throw BaseException rather than return false.
		assertThrows(BaseException.class, () -> parser.isSuccess("not json"));

		List<?> rows = parser.analysisForList(LIST);
		// Row values come back as strings, so id 1 becomes "1", unlike analysisForObject below,
		// which keeps numbers.
		assertEquals(Map.of("id", "1", "name", "a"), rows.get(0));
		PageList<?> paged = (PageList<?>) rows;
		assertEquals(2, paged.getPageResult().getPageNo());
		assertEquals(10, paged.getPageResult().getLimit());
		assertEquals(11, paged.getPageResult().getTotalCount());

		// Without pageResult, the rows come back as a plain list rather than a PageList.
		List<?> plain = parser.analysisForList("{\"data\":{\"dataResult\":[{\"id\":1}]}}");
		assertFalse(plain instanceof PageList);
		assertEquals(1, plain.size());
		// A null data value gives an empty list.
		assertTrue(parser.analysisForList("{\"data\":null}").isEmpty());

		assertEquals(Map.of("id", 7), parser.analysisForObject("{\"state\":200,\"data\":{\"id\":7}}"));
	}

	@Test
	void ibpsResponseParserStoresEveryLeafUnderItsPath() {
		// Worked example: the whole response is stored under p.root. Leaves under data are stored
		// by dotted path, such as p.data.user.name = "n". Entries under variables are stored at
		// the top level and replace same-named keys, so p.v is 2 rather than 1 and p.state is 201,
		// while p.variables.w is absent and root still shows state 200. p.keys lists every suffix
		// written.
		parser.analysisForStorage("p", "{\"state\":200,\"data\":{\"id\":7,\"user\":{\"name\":\"n\"}},\"v\":1,\"variables\":{\"v\":2,\"w\":\"x\",\"state\":201}}");
		Map<?, ?> root = (Map<?, ?>) stored("p.root");
		assertEquals(200, root.get("state"));
		assertEquals(Map.of("v", 2, "w", "x", "state", 201), root.get("variables"));
		assertEquals(201, stored("p.state"));
		assertEquals(7, stored("p.data.id"));
		assertEquals("n", stored("p.data.user.name"));
		assertEquals(2, stored("p.v"));
		assertEquals("x", stored("p.w"));
		assertNull(stored("p.variables.w"));
		assertEquals(Set.of("root", "state", "data.id", "data.user.name", "v", "w"), stored("p.keys"));
	}

	@Test
	void defaultResponseParserTakesTheResponseAsItIs() {
		// The default parser treats blank text as success, and any other text as a failure that is
		// its own cause; lists wrap the response as one element and storage keeps it under root.
		DefaultResponseParser defaults = new DefaultResponseParser();
		assertTrue(defaults.isSuccess(" "));
		assertFalse(defaults.isSuccess("error"));
		assertEquals("error", defaults.getCause("error"));
		assertEquals(List.of("body"), defaults.analysisForList("body"));
		assertEquals("body", defaults.analysisForObject("body"));
		defaults.analysisForStorage("d", "body");
		assertEquals("body", stored("d.root"));
	}
}
