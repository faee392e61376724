/*
 * Gives the base concurrent collection manager its maps from Redis through a Redisson client,
 * which Spring may inject (it is optional) or the second constructor may pass in. Each map is
 * keyed by the application name, the fixed "map" prefix and the given name, joined by colons.
 * createMap fails fast when no client has been set.
 */
package com.lc.ibps.base.framework.validation.impl;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.framework.validation.AbstractConcurrentCollectionManager;

import java.util.Map;

import org.redisson.api.RedissonClient;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.Assert;

public class RedissonCollectionManager extends AbstractConcurrentCollectionManager {

    private static String SET_PREFIX = "map";

    @Autowired(required = false)
    private RedissonClient redissonClient;

    public RedissonCollectionManager(String name) {
        super(name);
    }

    public RedissonCollectionManager(String name, RedissonClient redissonClient) {
        super(name);
        this.redissonClient = redissonClient;
    }

    @Override
    protected Map<String, Long> createMap(final String name) {
        Assert.notNull(redissonClient, "property 'redissonClient' is required");

        Map<String, Long> map = redissonClient.getMap(resolveKey(name));
        Assert.notNull(map, "return value 'map' is required");

        return map;
    }

    private String resolveKey(final String name) {
        Assert.hasText(name, "property 'name' is required");
        // For the name "user" this yields "<application name>:map:user", so maps of different
        // applications never share a key.
        return String.join(":", AppUtil.getApplicationName(), SET_PREFIX, name);
    }
}
