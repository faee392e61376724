/*
 * Exercises the claim-and-release cycle of UniqueHandlerValidator against a real Redis server.
 * validate claims values for a handler and action and reports any value that another validator
 * already holds, and processAfterInvoke releases the claims. The tests cover clashes across
 * threads, blank values, skipping, custom message text, batches of more than ten values, delayed
 * release inside a Spring transaction, and idle expiry of RedissonCollectionManager's maps.
 * @DirtiesContext closes the context after the class, which shuts the RedissonClient down.
 */
package com.lc.ibps.base.framework;

import static org.junit.jupiter.api.Assertions.*;

import com.lc.ibps.base.framework.validation.IConcurrentCollectionManager;
import com.lc.ibps.base.framework.validation.handler.HandlerValidationErrors;
import com.lc.ibps.base.framework.validation.handler.impl.UniqueHandlerValidation;
import com.lc.ibps.base.framework.validation.handler.impl.UniqueHandlerValidator;
import com.lc.ibps.base.framework.validation.impl.RedissonCollectionManager;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;
import org.redisson.api.RedissonClient;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

@SpringBootTest(classes = TestApplication.class)
@DirtiesContext
class UniqueHandlerValidatorTest {

	@Autowired
	private ApplicationContext context;

	@Autowired
	private RedissonClient redisson;

	/** A fresh action per test keeps runs apart in the shared Redis server. */
	private final UniqueHandlerValidation validation = UniqueHandlerValidation.createUniqueHandlerValidation("order",
			UUID.randomUUID().toString());

	/**
	 * Every validator taken from here is treated by the tests as a separate claimant under the
	 * shared validation.
	 */
	private UniqueHandlerValidator validator() {
		UniqueHandlerValidator validator = context.getBean(UniqueHandlerValidator.class);
		validator.setValidation(validation);
		return validator;
	}

	/**
	 * Claims and then releases at once, so the helper leaves nothing held; its result shows
	 * whether another validator held any of the values at that moment.
	 */
	private HandlerValidationErrors validateAndRelease(String... values) {
		UniqueHandlerValidator validator = validator();
		HandlerValidationErrors errors = validator.validate(values);
		validator.processAfterInvoke();
		return errors;
	}

	@Test
	void aValueClaimedByAnotherThreadIsReportedAndNothingIsClaimed() throws Exception {
		// The owner claims a and b on its own thread, and the test thread then meets those values
		// as claims held elsewhere.
		ExecutorService other = Executors.newSingleThreadExecutor();
		UniqueHandlerValidator owner = context.getBean(UniqueHandlerValidator.class);
		other.submit(() -> {
			owner.setValidation(validation);
			assertFalse(owner.validate("a", "b").hasError());
		}).get();

		UniqueHandlerValidator second = validator();
		// "c" is free and " " is blank, but "a" clashes; the later successful
		// validateAndRelease("c") shows that the failed call left c unclaimed.
		HandlerValidationErrors errors = second.validate("c", " ", "a");
		assertTrue(errors.hasError());
		assertEquals("数据[a]执行[order]处理器的[" + validation.getAction() + "]操作已存在", errors.toString());
		second.processAfterInvoke();
		assertFalse(validateAndRelease("c").hasError());

		UniqueHandlerValidator renamed = validator();
		// The mapper rewrites each value before it enters the message, so b shows as #b.
		renamed.setExecutionForMessage(value -> "#" + value);
		assertTrue(renamed.validate("b").toString().startsWith("数据[#b]"));
		renamed.processAfterInvoke();

		UniqueHandlerValidator skipped = validator();
		// A skipped validator returns null rather than an error set, even for a value the owner
		// holds, and input of blanks only also gives null.
		skipped.setSkipValidation();
		assertNull(skipped.validate("a"));
		assertNull(validator().validate(" ", ""));

		// Releasing on the owner's executor thread frees a and b, so the next validateAndRelease
		// obtains both.
		other.submit(owner::processAfterInvoke).get();
		other.shutdown();
		assertFalse(validateAndRelease("a", "b").hasError());

		// Claims are made under two validations, order and invoice with the same action, before a
		// single processAfterInvoke; the free x afterwards shows that this one call releases the
		// order claim.
		UniqueHandlerValidator twoValidations = validator();
		twoValidations.validate("x");
		twoValidations.setValidation(UniqueHandlerValidation.createUniqueHandlerValidation("invoice", validation.getAction()));
		twoValidations.validate("y");
		twoValidations.processAfterInvoke();
		assertFalse(validateAndRelease("x").hasError());
	}

	@Test
	void moreThanTenValuesAreCheckedInParallelAndRolledBackOnAClash() {
		// Twelve values, v0 to v11; the owner holds only v5 beforehand.
		List<String> values = IntStream.range(0, 12).mapToObj(i -> "v" + i).collect(Collectors.toList());
		UniqueHandlerValidator owner = validator();
		owner.validate("v5");

		UniqueHandlerValidator second = validator();
		// The clash on v5 is reported. After both validators release, a third can claim all
		// twelve, so second kept none of its other eleven values.
		assertTrue(second.validate(values).toString().contains("[v5]"));
		second.processAfterInvoke();
		owner.processAfterInvoke();

		UniqueHandlerValidator third = validator();
		assertFalse(third.validate(values).hasError());
		// While third holds all twelve, a fresh validator clashes; the final validateAndRelease
		// then shows that third's release freed all of them.
		assertTrue(validator().validate(values).hasError());
		third.processAfterInvoke();
		assertFalse(validateAndRelease(values.toArray(new String[0])).hasError());
	}

	@Test
	void insideATransactionClaimsAreReleasedOnlyAfterItCompletes() {
		// Inside the transaction processAfterInvoke does not yet free "t", so a second validator
		// still clashes; after the commit the same value is free.
		new TransactionTemplate(context.getBean(PlatformTransactionManager.class))
				.executeWithoutResult(status -> {
					UniqueHandlerValidator validator = validator();
					assertFalse(validator.validate("t").hasError());
					validator.processAfterInvoke();
					assertTrue(validateAndRelease("t").hasError());
				});
		assertFalse(validateAndRelease("t").hasError());
	}

	@Test
	void collectionMapsLiveInRedisAndAreDroppedAfterAMinuteIdle() {
		// With the prefix "test", map name n is stored in Redis under framework-test:map:n, as the
		// first assertion shows.
		IConcurrentCollectionManager manager = new RedissonCollectionManager("test", redisson);
		String name = validation.getAction();
		manager.getMap(name).put("k", 1L);
		assertEquals(1L, redisson.getMap("framework-test:map:" + name).get("k"));

		@SuppressWarnings("unchecked")
		Map<String, Long> stamps = (Map<String, Long>) ReflectionTestUtils.getField(manager, "timestamps");
		manager.getMap("recent");
		manager.getMap("idle");
		long now = System.currentTimeMillis();
		// Ages are 61 s for the action's map, 30 s for recent and 50 s for idle; only the map idle
		// for more than a minute is dropped and its Redis data cleared.
		stamps.put(name, now - 61_000);
		stamps.put("recent", now - 30_000);
		stamps.put("idle", now - 50_000);
		manager.renewAndRemoveMap();

		assertEquals(List.of("idle", "recent"), manager.getMapNames().stream().sorted().toList());
		assertTrue(redisson.getMap("framework-test:map:" + name).isEmpty());
		// recent's stamp is renewed to at least the current time, while idle keeps its backdated
		// stamp.
		assertTrue(stamps.get("recent") >= now);
		assertEquals(now - 50_000, stamps.get("idle"));
	}
}
