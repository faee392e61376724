package com.lc.ibps.base.framework.validation;

import java.util.Collection;
import java.util.Map;

/**
 * 并发集合管理器
 * 
 * <pre>
 * 说明：
 * 管理带时间戳的并发集合，由定时任务续期或移除过期的集合。
 * </pre>
 *
 */
public interface IConcurrentCollectionManager {
	/**
	 * <pre> 
	 * 描述：默认并发集合管理器名称
	 * </pre>
	 */
	public static final String DEFAULT_CONCURRENT_COLLECTION_MANAGER = "defaultConcurrentCollectionManager";
	/**
	 * <pre> 
	 * 描述：一分钟毫秒数
	 * </pre>
	 */
	public static final long $_1_MINUTES_MILLI = 60000L;
	/**
	 * <pre> 
	 * 描述：45秒毫秒数
	 * </pre>
	 */
	public static final long $_45_SECONDS_MILLI = 45000L;

	/**
	 * <pre>
	 * 描述：获取当前实例名称
	 * @return String
	 * </pre>
	 */
	public abstract String getName();

	/**
	 * <pre> 
	 * 描述：获取map 
	 * @param key
	 * @return Map<String, Long>
	 * </pre>
	 */
	public abstract Map<String, Long> getMap(String key);

	/**
	 * <pre>
	 * 描述：获取map name 
	 * @return Collection<String>
	 * </pre>
	 */
	public abstract Collection<String> getMapNames();

	/**
	 * <pre> 
	 * 描述：判断并移除map
	 * </pre>
	 */
	public abstract void renewAndRemoveMap();

	/**
	 * <pre> 
	 * 描述：更新已存在的map时间戳，且小于等于45秒
	 * </pre>
	 */
	public abstract void renewIfTimestampLessEqual45Seconds(String mapName);

	/**
	 * <pre>
	 * 描述：如果时间戳大于等于1分钟，则删除该集合
	 * </pre>
	 */
	public abstract void removeIfTimestampGreatEqual1Minutes(String mapName);

}
