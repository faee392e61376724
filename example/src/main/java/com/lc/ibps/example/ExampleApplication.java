/*
 * Starts a Spring Boot application that supplies a Redis client and a local cache channel, runs
 * the library's features once at startup, and then closes the context. run goes through three
 * steps in order. First it validates the same values with two validators, calls processAfterInvoke
 * on both, and validates again with a third. Next it has the IBPS request handler turn a query and
 * page map into a request body. Last it has the IBPS response parser check a canned response, read
 * its rows and paging, and store its values in the cache channel, which is then read back from the
 * context.
 */
package com.lc.ibps.example;

import com.lc.ibps.base.framework.page.PageList;
import com.lc.ibps.base.framework.page.PageResult;
import com.lc.ibps.base.framework.request.handler.IbpsRequestHandler;
import com.lc.ibps.base.framework.response.parser.AbstractResponseParser;
import com.lc.ibps.base.framework.response.parser.IbpsResponseParser;
import com.lc.ibps.base.framework.validation.handler.impl.UniqueHandlerValidation;
import com.lc.ibps.base.framework.validation.handler.impl.UniqueHandlerValidator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import net.oschina.j2cache.CacheChannel;
import net.oschina.j2cache.J2CacheBuilder;
import net.oschina.j2cache.J2CacheConfig;

import org.redisson.Redisson;
import org.redisson.api.RedissonClient;
import org.redisson.config.Config;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;

/**
 * Uses the library as an application does: it supplies a RedissonClient and a CacheChannel, and the
 * library's auto-configuration adds the validators and the collection manager.
 */
@SpringBootApplication
public class ExampleApplication implements ApplicationRunner {

	/**
	 * Canned response used by all three parser calls in run: state 200, two rows, paging of page 1
	 * with limit 2 and totalCount 5, and a variables object whose user entry ends up in the cache.
	 */
	private static final String RESPONSE = "{\"state\":200,\"data\":{\"dataResult\":[{\"id\":1,\"name\":\"first\"},{\"id\":2,\"name\":\"second\"}],"
			+ "\"pageResult\":{\"pageNo\":1,\"limit\":2,\"totalCount\":5}},\"variables\":{\"user\":\"admin\"}}";

	private final ApplicationContext context;

	public ExampleApplication(ApplicationContext context) {
		this.context = context;
	}

	public static void main(String[] args) {
		// Closing the context as soon as run has returned makes the program exit after printing,
		// and it triggers the Redisson client's shutdown destroy method.
		SpringApplication.run(ExampleApplication.class, args).close();
	}

	/**
	 * Connects in single-server mode to redis.address, or to a local Redis on port 6379 when that
	 * property is unset; shutdown releases the connections when the context closes.
	 */
	@Bean(destroyMethod = "shutdown")
	public RedissonClient redissonClient(@Value("${redis.address:redis://127.0.0.1:6379}") String address) {
		Config config = new Config();
		config.useSingleServer().setAddress(address);
		return Redisson.create(config);
	}

	/**
	 * Builds a one-level cache: Caffeine in-process as L1, no L2 and no broadcast, so entries live
	 * only in this JVM. The default region is configured as "1000, 30m" in J2Cache's Caffeine
	 * size-and-expiry format.
	 */
	@Bean
	public CacheChannel cacheChannel() {
		Properties props = new Properties();
		props.setProperty("j2cache.broadcast", "none");
		props.setProperty("j2cache.L1.provider_class", "caffeine");
		props.setProperty("j2cache.L2.provider_class", "none");
		props.setProperty("caffeine.region.default", "1000, 30m");
		return J2CacheBuilder.init(J2CacheConfig.initFromConfig(props)).getChannel();
	}

	/**
	 * Looks the validator up in the context on each call and sets its validation from "order" and
	 * "submit" before returning it; run depends on this for each of its three validators.
	 */
	private UniqueHandlerValidator validator() {
		UniqueHandlerValidator validator = context.getBean(UniqueHandlerValidator.class);
		validator.setValidation(UniqueHandlerValidation.createUniqueHandlerValidation("order", "submit"));
		return validator;
	}

	@Override
	public void run(ApplicationArguments args) {
		// Non-option command-line arguments are validated when any are given; otherwise two sample
		// order numbers are used.
		List<String> values = args.getNonOptionArgs().isEmpty() ? List.of("SO-1001", "SO-1002") : args.getNonOptionArgs();
		UniqueHandlerValidator first = validator();
		UniqueHandlerValidator second = validator();
		System.out.println("1. Unique handler validation of " + values);
		System.out.println("   first validator:  " + first.validate(values));
		System.out.println("   second validator: " + second.validate(values));
		// Both validators finish their after-invoke step before the third validation, which is the
		// one printed as "after release".
		first.processAfterInvoke();
		second.processAfterInvoke();
		UniqueHandlerValidator third = validator();
		System.out.println("   after release:    " + third.validate(values));
		third.processAfterInvoke();

		Map<String, Object> params = new HashMap<>();
		// params must be mutable: RemoteApiTest shows the handler leaves the map it is given
		// empty, which an immutable Map.of could not allow.
		params.put("query", new HashMap<>(Map.of("name", "first", "age", 30)));
		params.put("page", Map.of("pageNo", 1, "pageSize", 2));
		System.out.println("2. Request body: " + new IbpsRequestHandler().handleQueryParameters(params));

		IbpsResponseParser parser = new IbpsResponseParser();
		System.out.println("3. Response success: " + parser.isSuccess(RESPONSE));
		List<?> rows = parser.analysisForList(RESPONSE);
		System.out.println("   rows: " + rows);
		// The cast holds only because this response carries pageResult; RemoteApiTest shows that a
		// response without it parses to a plain list, where this cast would fail.
		PageResult page = ((PageList<?>) rows).getPageResult();
		System.out.printf("   page: pageNo=%d, limit=%d, totalCount=%d%n", page.getPageNo(), page.getLimit(), page.getTotalCount());
		// As RemoteApiTest shows, entries under variables are stored at the top level of the
		// prefix, so variables.user is read back as "orders.user".
		parser.analysisForStorage("orders", RESPONSE);
		CacheChannel channel = context.getBean(CacheChannel.class);
		System.out.println("   stored orders.user: " + channel.get(AbstractResponseParser.CACHE_REGION, "orders.user").getValue());
	}
}
