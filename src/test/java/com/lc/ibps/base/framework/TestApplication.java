/*
 * Boots the Spring context that the framework tests share. The tenant, id, J2Cache channel and
 * Redisson beans it defines are fixed or in-process, so the tests need no application
 * configuration. Only the RedissonClient reaches out, to redis.address, which defaults to a local
 * server on port 6379.
 */
package com.lc.ibps.base.framework;

import com.lc.ibps.api.base.id.IdGenerator;

import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

import net.oschina.j2cache.CacheChannel;
import net.oschina.j2cache.J2CacheBuilder;
import net.oschina.j2cache.J2CacheConfig;

import org.redisson.Redisson;
import org.redisson.api.RedissonClient;
import org.redisson.config.Config;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;

/**
 * The application's side for the tests: tenant context, id generator, a J2Cache channel (L1 caffeine,
 * no L2) and a RedissonClient. The library's beans come from its auto-configuration.
 */
@SpringBootConfiguration
@EnableAutoConfiguration
public class TestApplication {

	/**
	 * Every tenant lookup returns this one id, so all test data falls under the same tenant.
	 */
	public static final String TENANT = "t1";

	/**
	 * Counter behind the id generator: each call yields the next number, giving id-1, id-2 and so
	 * on, and AtomicInteger keeps the ids distinct across threads.
	 */
	private final AtomicInteger ids = new AtomicInteger();

	@Bean
	public ITenantContext tenantContext() {
		return () -> TENANT;
	}

	@Bean
	public IdGenerator idGenerator() {
		return () -> "id-" + ids.incrementAndGet();
	}

	/**
	 * Created unless the property test.cache-channel is set to false.
	 */
	@Bean
	@ConditionalOnProperty(name = "test.cache-channel", matchIfMissing = true)
	public CacheChannel cacheChannel() {
		Properties props = new Properties();
		// No broadcast and no L2 provider, so cached data stays in this JVM's memory and nothing
		// goes to other nodes.
		props.setProperty("j2cache.broadcast", "none");
		props.setProperty("j2cache.L1.provider_class", "caffeine");
		props.setProperty("j2cache.L2.provider_class", "none");
		// The default caffeine region holds up to 1000 entries that expire after 30 minutes.
		props.setProperty("caffeine.region.default", "1000, 30m");
		return J2CacheBuilder.init(J2CacheConfig.initFromConfig(props)).getChannel();
	}

	/**
	 * The shutdown destroy method closes Redisson's connections when the context closes, including
	 * when a test marks it dirty.
	 */
	@Bean(destroyMethod = "shutdown")
	public RedissonClient redissonClient(@Value("${redis.address:redis://127.0.0.1:6379}") String address) {
		Config config = new Config();
		config.useSingleServer().setAddress(address);
		return Redisson.create(config);
	}
}
