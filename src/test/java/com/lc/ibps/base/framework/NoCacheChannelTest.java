/*
 * Starts the test application with test.cache-channel=false and checks that a repository then
 * calls its DAO on every get: two reads of the same id give two DAO calls.
 */
package com.lc.ibps.base.framework;

import static org.mockito.Mockito.*;

import com.lc.ibps.base.framework.Fixtures.RowRepository;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.annotation.DirtiesContext;

@SpringBootTest(classes = TestApplication.class, properties = "test.cache-channel=false")
@DirtiesContext
class NoCacheChannelTest {

	@Test
	void repositoriesReadThroughTheirDaoWithoutACacheChannel() {
		RowRepository repo = new RowRepository();
		repo.get("1");
		repo.get("1");
		verify(repo.dao, times(2)).get("1");
	}
}
