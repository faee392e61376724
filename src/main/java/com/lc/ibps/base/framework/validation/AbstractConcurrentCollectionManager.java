/*
 * Keeps named maps that a subclass creates on demand, together with the last time each name was
 * handed out, and expires them by age. getMap creates or reuses a map and stamps it.
 * renewAndRemoveMap walks every name: it first moves the stamp to now when the map's age is within
 * $_45_SECONDS_MILLI, then drops and clears the map when its age reaches $_1_MINUTES_MILLI.
 */
package com.lc.ibps.base.framework.validation;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 并发集合管理器基类
 * 
 * <pre>
 * 说明：按名称保存发出的集合及其最近使用的时间戳。
 * </pre>
 *
 */
public abstract class AbstractConcurrentCollectionManager implements IConcurrentCollectionManager {

	/**
	 * The name this manager is registered and looked up by, returned from getName.
	 */
	private final String name;

	/**
	 * Maps by name; entries are added only by getMap and removed only by the expiry check.
	 */
	private final Map<String, Map<String, Long>> maps = new ConcurrentHashMap<>();

	/**
	 * Last-use time in milliseconds for each name in maps, kept as a separate map under the same
	 * keys.
	 */
	private final Map<String, Long> timestamps = new ConcurrentHashMap<>();

	public AbstractConcurrentCollectionManager(String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	/**
	 * <pre> 
	 * 描述：创建map 
	 * @param name
	 * @return Map<String, Long>
	 * </pre>
	 */
	protected abstract Map<String, Long> createMap(String name);

	@Override
	public Map<String, Long> getMap(String key) {
		// computeIfAbsent is atomic per key on ConcurrentHashMap, so concurrent callers asking for
		// the same name share one map. The stamp is written afterwards, on every call, including
		// calls that reuse the map.
		Map<String, Long> map = maps.computeIfAbsent(key, this::createMap);
		timestamps.put(key, System.currentTimeMillis());
		return map;
	}

	@Override
	public Collection<String> getMapNames() {
		// Returns a live view of the map's keys, so later additions and removals show through it.
		// ConcurrentHashMap lets the sweep below remove entries while iterating this view without
		// throwing.
		return maps.keySet();
	}

	@Override
	public void renewAndRemoveMap() {
		for (String mapName : getMapNames()) {
			// Renewal runs before removal, so a map renewed in this pass has age zero and is not
			// removed in the same pass.
			renewIfTimestampLessEqual45Seconds(mapName);
			removeIfTimestampGreatEqual1Minutes(mapName);
		}
	}

	@Override
	public void renewIfTimestampLessEqual45Seconds(String mapName) {
		Long timestamp = timestamps.get(mapName);
		long now = System.currentTimeMillis();
		// A name without a stamp, for example one removed concurrently, is skipped. Otherwise,
		// with a limit of L ms, a stamp L ms old is renewed and one L+1 ms old is not.
		if (timestamp != null && now - timestamp <= $_45_SECONDS_MILLI) {
			timestamps.put(mapName, now);
		}
	}

	@Override
	public void removeIfTimestampGreatEqual1Minutes(String mapName) {
		Long timestamp = timestamps.get(mapName);
		if (timestamp != null && System.currentTimeMillis() - timestamp >= $_1_MINUTES_MILLI) {
			// Removing the map before its stamp means getMap cannot hand out the old map again,
			// and clear() empties it for any caller still holding a reference.
			Map<String, Long> map = maps.remove(mapName);
			timestamps.remove(mapName);
			if (map != null) {
				map.clear();
			}
		}
	}
}
