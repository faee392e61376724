/*
 * Spring configuration that registers the AppUtil and J2CacheUtil helpers as beans, plus a
 * prototype-scoped UniqueHandlerValidator.
 */
package com.lc.ibps.base.framework.config;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.framework.utils.J2CacheUtil;
import com.lc.ibps.base.framework.validation.IConcurrentCollectionManager;
import com.lc.ibps.base.framework.validation.handler.impl.UniqueHandlerValidator;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Scope;

@Configuration
public class FrameworkConfigure {

    /**
     * 获取Spring上下文工具类
     * @return
     */
    @Bean
    public AppUtil appUtil(){
        return new AppUtil();
    }

    /**
     * 获取缓存管理工具类
     * @return
     */
    @Bean
    public J2CacheUtil j2CacheUtil(){
        return new J2CacheUtil();
    }

    /**
     * 验证器-默认
     * @param concurrentCollectionManager
     * @return
     */
    @Bean
    @Scope("prototype")
    public UniqueHandlerValidator uniqueHandlerValidator(@Qualifier(IConcurrentCollectionManager.DEFAULT_CONCURRENT_COLLECTION_MANAGER) IConcurrentCollectionManager concurrentCollectionManager){
    	// Prototype scope yields a new validator for each request of the bean. Each one is built
    	// on the manager bean qualified by DEFAULT_CONCURRENT_COLLECTION_MANAGER.
    	return new UniqueHandlerValidator(concurrentCollectionManager);
    }
}
