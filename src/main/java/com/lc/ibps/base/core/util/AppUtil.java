/*
 * Keeps the Spring context in a static field once Spring calls setApplicationContext, so objects
 * that Spring does not manage can read beans and properties. All three lookups dereference that
 * field, so they fail with NullPointerException if called before the context is set.
 */
package com.lc.ibps.base.core.util;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * 持有 Spring 上下文，供非 Spring 管理的对象获取 bean 和配置。
 *
 */
public class AppUtil implements ApplicationContextAware {

	/**
	 * Static and shared by every instance; the context set most recently is the one used.
	 */
	private static ApplicationContext context;

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) {
		context = applicationContext;
	}

	/**
	 * 按类型获取 bean，上下文中没有时返回 null。
	 */
	public static <T> T getBean(Class<T> type) {
		return context.getBeanProvider(type).getIfAvailable();
	}

	/**
	 * 获取配置值，未配置时返回默认值。
	 */
	public static <T> T getProperty(String key, Class<T> type, T defaultValue) {
		return context.getEnvironment().getProperty(key, type, defaultValue);
	}

	/**
	 * 应用名称（spring.application.name），未配置时为 application。
	 */
	public static String getApplicationName() {
		return context.getEnvironment().getProperty("spring.application.name", "application");
	}
}
