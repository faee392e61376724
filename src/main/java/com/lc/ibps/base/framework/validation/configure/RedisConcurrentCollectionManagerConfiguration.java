/*
 * Registers the primary concurrent collection manager, backed by Redisson, when the RedissonClient
 * class is on the classpath. Creating the bean also starts a single-thread scheduler that calls
 * renewAndRemoveMap one minute after startup and then one minute after each run ends. destroy
 * stops that scheduler when the context closes.
 */
package com.lc.ibps.base.framework.validation.configure;

import com.lc.ibps.base.framework.validation.IConcurrentCollectionManager;
import com.lc.ibps.base.framework.validation.impl.RedissonCollectionManager;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.redisson.api.RedissonClient;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;

@Configuration
@ConditionalOnClass(RedissonClient.class)
public class RedisConcurrentCollectionManagerConfiguration implements DisposableBean {

	private ScheduledThreadPoolExecutor pool;

	@Bean(name = IConcurrentCollectionManager.DEFAULT_CONCURRENT_COLLECTION_MANAGER)
	@Primary
	@ConditionalOnClass(RedissonClient.class)
	public IConcurrentCollectionManager redissonCollectionManager(RedissonClient redissonClient) {
		IConcurrentCollectionManager concurrentCollectionManager = new RedissonCollectionManager(
				IConcurrentCollectionManager.DEFAULT_CONCURRENT_COLLECTION_MANAGER, redissonClient);
		createThreadExecutor(concurrentCollectionManager);
		return concurrentCollectionManager;
	}

	private void createThreadExecutor(IConcurrentCollectionManager concurrentCollectionManager) {
		ThreadFactory threadFactory = new ThreadFactory() {
			private final AtomicLong threadNumber = new AtomicLong(1L);

			@Override
			public Thread newThread(Runnable runnable) {
				ThreadGroup threadGroup = new ThreadGroup("ConcurrentCollectionManager");
				Thread thread = new Thread(threadGroup, runnable,
						threadGroup.getName() + "-" + threadNumber.getAndIncrement());

				// Daemon threads do not keep the JVM alive if the context is never closed.
				thread.setDaemon(true);
				if (thread.getPriority() != Thread.NORM_PRIORITY) {
					thread.setPriority(Thread.NORM_PRIORITY);
				}
				return thread;
			}
		};

		// One core thread means sweeps never overlap, and scheduleWithFixedDelay measures the
		// one-minute gap from the end of the previous run.
		pool = new ScheduledThreadPoolExecutor(1, threadFactory);
		pool.scheduleWithFixedDelay(() -> {
			// A failed run is logged and caught, so the executor keeps scheduling the next ones.
			try {
				concurrentCollectionManager.renewAndRemoveMap();
			} catch (Exception e) {
				LoggerFactory.getLogger(RedisConcurrentCollectionManagerConfiguration.class).warn("Renewing or removing concurrent maps failed.", e);
			}
		}, 1L, 1L, TimeUnit.MINUTES);
	}

	/**
	 * Stops the sweeper with the context, so a closed or refreshed context leaves no thread behind.
	 */
	@Override
	public void destroy() {
		if (pool != null) {
			// shutdownNow also interrupts a sweep that is running; pool stays null if the bean
			// method never ran.
			pool.shutdownNow();
		}
	}
}
