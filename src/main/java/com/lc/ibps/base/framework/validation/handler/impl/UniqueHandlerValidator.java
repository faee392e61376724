/*
 * Stops the same unique value from being processed twice at once for a handler and action pair. It
 * uses a shared map from the concurrent collection manager in which each claimed value maps to a
 * timestamp. A caller sets the validation on its thread, calls validate to claim values, and later
 * calls processAfterInvoke. That call removes the claims and thread state either directly or after
 * the surrounding transaction completes. All per-call state lives in ThreadLocals, so one instance
 * can serve many threads, but each step must run on the thread that set the validation.
 */
package com.lc.ibps.base.framework.validation.handler.impl;

import cn.hutool.core.lang.Assert;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.tx.TransactionHelper;
import com.lc.ibps.base.framework.validation.IConcurrentCollectionManager;
import com.lc.ibps.base.framework.validation.handler.HandlerValidationErrors;
import com.lc.ibps.base.framework.validation.handler.IHandlerValidator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.CollectionUtils;
import org.springframework.validation.ObjectError;

/**
 * 唯一性处理器验证
 *
 */
public class UniqueHandlerValidator implements IHandlerValidator<UniqueHandlerValidation> {
	/**
	 * <pre> 
	 * 描述：唯一值集合前缀键值
	 * </pre>
	 */
	private static final String UNIQUE_VALUE_MAP_KEY = "$" + UniqueHandlerValidator.class.getSimpleName() + "$VALUEMAP";

	/**
	 * <pre> 
	 * 描述：并发集合管理器
	 * </pre>
	 */
	@Autowired
	private IConcurrentCollectionManager collectionManager;
	/**
	 * <pre> 
	 * 描述：唯一值集合，k为唯一值，v为时间戳
	 * </pre>
	 */
	private ThreadLocal<Map<String,Long>> uniqueValueMap = new ThreadLocal<>();
	/**
	 * <pre> 
	 * 描述：当前上下文写入的唯一值集合，k为并发集合的键
	 * </pre>
	 */
	private ThreadLocal<Map<String, Set<String>>> contextUniqueValueSet = new ThreadLocal<>();
	/**
	 * <pre> 
	 * 描述：线程安全的验证标识
	 * </pre>
	 */
	private ThreadLocal<UniqueHandlerValidation> validation = new ThreadLocal<>();
	/**
	 * <pre> 
	 * 描述：跳过验证
	 * </pre>
	 */
	private ThreadLocal<String> isSkip = new ThreadLocal<>();
	/**
	 * <pre> 
	 * 描述：线程安全的唯一值名称
	 * </pre>
	 */
	private ThreadLocal<String> uniqueName = new ThreadLocal<>();
	/**
	 * <pre> 
	 * 描述：线程安全的错误信息处理器
	 * </pre>
	 */
	private ThreadLocal<Function<String, String>> executionForMessage = new ThreadLocal<>();

	public UniqueHandlerValidator() {
		super();
	}

	/**
	 * @param collectionManager 并发集合管理器
	 */
	public UniqueHandlerValidator(IConcurrentCollectionManager collectionManager) {
		this.collectionManager = collectionManager;
	}

	/**
	 * <pre> 
	 * 描述：获取执行信息处理器
	 * @return Function<String,String>
	 * </pre>
	 */
	public Function<String, String> getExecutionForMessage() {
		return executionForMessage.get();
	}

	/**
	 * <pre> 
	 * 描述：设置执行信息处理器
	 * @param executionForMessage Function<String,String>
	 * </pre>
	 */
	public void setExecutionForMessage(Function<String, String> executionForMessage) {
		// Stored per thread and removed again by clearContext.
		this.executionForMessage.set(executionForMessage);
	}

	@Override
	public String getUniqueName() {
		return uniqueName.get();
	}

	@Override
	public boolean isSkipValidation() {
		// Any non-blank value counts as a skip; setSkipValidation stores "0", which is non-blank.
		return StringUtil.isNotBlank(isSkip.get());
	}

	@Override
	public void setSkipValidation() {
		isSkip.set("0");
	}

	@Override
	public void removeSkipValidation() {
		isSkip.remove();
	}

	@Override
	public UniqueHandlerValidation getValidation() {
		// Throws IllegalArgumentException when this thread has no validation, so setValidation
		// must come first on the same thread.
		Assert.notNull(validation.get(), "{} validation is null!", getUniqueName());
		return validation.get();
	}

	@Override
	public void setValidation(UniqueHandlerValidation validation) {
		this.validation.set(validation);
	}

	public Map<String, Long> getUniqueValueMap() {
		// Set by createUniqueValueMap during validate; calling this earlier on the same thread
		// throws.
		Assert.notNull(uniqueValueMap.get(), "{} uniqueValueMap is null!", getUniqueName());
		return uniqueValueMap.get();
	}

	@Override
	public void processAfterInvoke() {
		// 获取验证标识
		UniqueHandlerValidation validation = getValidation();
		// 无验证标识则跳过
		if (null == validation) {
			return;
		}
		// 在事务中则在事务完成后清理，否则直接清理
		if (TransactionHelper.inTransactionScope()) {
			// Deferring clearContext keeps the claims held until the transaction has completed,
			// rather than only until the handler returns.
			TransactionHelper.doAfterCompletion(status -> {
				clearContext();
			});
		} else {
			clearContext();
		}
	}

	/**
	 * <pre> 
	 * 描述：唯一性处理器验证（并发检查）
	 * @param uniqueValues
	 *            唯一值
	 * @return HandlerValidationErrors
	 * </pre>
	 */
	@Override
	public HandlerValidationErrors validate(List<String> uniqueValues) {
		// 跳过验证
		if (isSkipValidation()) {
			// A skipped, empty or all-blank call returns null rather than an errors object, so
			// callers must check for null.
			return null;
		}
		// 验证器不存在，则返回
		UniqueHandlerValidation validation = getValidation();
		if (null == validation) {
			return null;
		}
		// 唯一标识集合为空，则返回
		if (BeanUtils.isEmpty(uniqueValues)) {
			return null;
		}
		// 过滤为空字符串
		uniqueValues = uniqueValues.stream().filter(data -> StringUtil.isNotBlank(data)).collect(Collectors.toList());
		// 以防过滤后又为空
		if (BeanUtils.isEmpty(uniqueValues)) {
			return null;
		}
		// 构建唯一名称并获取集合，存放到线程变量里
		createUniqueName();
		// createUniqueName must run first because genValueMapKey reads uniqueName: name order and
		// action save give the map key $UniqueHandlerValidator$VALUEMAP:order.save.
		createUniqueValueMap();
		// 创建错误类型集合
		HandlerValidationErrors errors = new HandlerValidationErrors();
		// 验证唯一值
		validationUniques(errors, uniqueValues);
		// 返回错误集合
		return errors;
	}

	/**
	 * <pre> 
	 * 描述：唯一值验证
	 * @param errors 错误集合
	 * @param resolvedUniqueValues 唯一值集合（入参数据，不可为null）
	 * @return HandlerValidationErrors
	 * </pre>
	 */
	private HandlerValidationErrors validationUniques(HandlerValidationErrors errors, List<String> resolvedUniqueValues) {
		// 具体验证
		if (resolvedUniqueValues.size() > 0) {
			validateConcurrent(resolvedUniqueValues, errors);
		}
		// 返回响应错误
		return errors;
	}

	/**
	 * <pre> 
	 * 描述：验证并发
	 * @param uniqueValues 唯一标识
	 * @param errors 错误集合
	 * </pre>
	 */
	private void validateConcurrent(List<String> uniqueValues, HandlerValidationErrors errors) {
		String[] uniqueValuesArray = new String[uniqueValues.size()];
		uniqueValues.toArray(uniqueValuesArray);
		int len = uniqueValues.size();
		// More than 10 values are checked with a parallel stream, and tempSet is then a concurrent
		// key set; otherwise tempSet is a HashSet sized to the value count.
		boolean parallel = len > 10;
		// 并行时使用线程安全的集合
		Set<String> tempSet = parallel ? ConcurrentHashMap.newKeySet(len) : new HashSet<>(len, 1.0f);
		AtomicBoolean hasError = new AtomicBoolean(false);
		// Thread-bound state is read here on the calling thread; parallel workers cannot see it.
		Map<String, Long> valueMap = getUniqueValueMap();
		UniqueHandlerValidation validation = getValidation();
		Function<String, String> executionForMessage = getExecutionForMessage();
		try {
			if (parallel) {
				Stream.of(uniqueValuesArray)
						.parallel()
						.forEach(uniqueValue -> validateConcurrent0(valueMap, validation, executionForMessage, tempSet, uniqueValue, hasError, errors, parallel));
			} else {
				Stream.of(uniqueValuesArray)
						.forEach(uniqueValue -> validateConcurrent0(valueMap, validation, executionForMessage, tempSet, uniqueValue, hasError, errors, parallel));
			}
		} finally {
			// On a conflict, every value this call wrote is taken out of the shared map again, so
			// a batch claims all its values or none. With [a, b, c] and b already held, a is
			// written, b fails, c is skipped and a is removed.
			if (hasError.get()) {
				if (!tempSet.isEmpty()) {
					// 出错时移除本次写入的唯一值
					Iterator<Map.Entry<String,Long>> ite = getUniqueValueMap().entrySet().iterator();
					while (ite.hasNext()) {
						Map.Entry<String,Long> entry = ite.next();
						if (tempSet.contains(entry.getKey())) {
							ite.remove();
						}
					}
					tempSet.clear();
				}
			} else if (!CollectionUtils.isEmpty(tempSet)) {
				// 线程变量中已有集合则追加，否则赋值
				if (BeanUtils.isEmpty(contextUniqueValueSet.get())) {
					contextUniqueValueSet.set(new HashMap<>());
				}
				// Successful claims accumulate per map key across validate calls on this thread,
				// so that clearContext can release them.
				contextUniqueValueSet.get().computeIfAbsent(genValueMapKey(), key -> new HashSet<>()).addAll(tempSet);
			}
		}
	}

	/**
	 * <pre> 
	 * 描述：并发验证
	 * @param valueMap 唯一值集合
	 * @param validation 验证标识
	 * @param executionForMessage 错误信息处理器
	 * @param tempSet 本次写入的唯一值
	 * @param uniqueValue 唯一值
	 * @param hasError 是否存在错误
	 * @param errors 错误集合
	 * @param parallel 是否并发
	 * </pre>
	 */
	private void validateConcurrent0(Map<String, Long> valueMap, UniqueHandlerValidation validation,
			Function<String, String> executionForMessage, Set<String> tempSet, String uniqueValue, AtomicBoolean hasError,HandlerValidationErrors errors, boolean parallel) {
		// 如果唯一值为空，则返回
		if (StringUtil.isBlank(uniqueValue)) {
			return;
		}
		// 已存在错误则不再继续
		if (hasError.get()) {
			// Once any value has failed, the remaining values return here without being written,
			// so there is less to undo.
			return;
		}
		// 当前时间戳
		Long currentTimeMillis = System.currentTimeMillis();
		// 写入唯一值，返回旧值则说明已存在
		Long succ = valueMap.put(uniqueValue, currentTimeMillis);
		LoggerFactory.getLogger(getClass()).debug("currentTimeMillis is '{}', value of map is '{}'.", currentTimeMillis, succ);
		// A non-null previous timestamp from put means the value was already in the map, so it
		// becomes an error instead of a claim.
		if (succ == null) {
			// 记录本次写入的唯一值
			tempSet.add(uniqueValue);
		} else {
			hasError.set(true);
			List<ObjectError> objectErrors = new ArrayList<>();
			if (executionForMessage != null) {
				// The function only changes the value shown in the message; the map key stays the
				// raw value.
				uniqueValue = executionForMessage.apply(uniqueValue);
			}
			// 创建唯一性错误
			ObjectError objectError = validation.createUniqueHandlerConcurrentError(validation.getName(),
					validation.getAction(), uniqueValue);
			objectErrors.add(objectError);
			if (parallel) {
				// HandlerValidationErrors adds to a plain list, so parallel workers synchronize on
				// the errors object.
				synchronized (errors) {
					errors.addErrors(objectErrors);
				}
			} else {
				errors.addErrors(objectErrors);
			}
		}
	}

	/**
	 * <pre> 
	 * 描述：清理上下文
	 * </pre>
	 */
	private void clearContext() {
		// 移除集合中的键
		Map<String, Set<String>> contextUniqueValueSetValue = contextUniqueValueSet.get();
		if (contextUniqueValueSetValue != null) {
			for (Map.Entry<String, Set<String>> valueSet : contextUniqueValueSetValue.entrySet()) {
				// getMap is called again for each key instead of reusing uniqueValueMap, which
				// only refers to the map of the latest validate call.
				Map<String, Long> valueMap = collectionManager.getMap(valueSet.getKey());
				Iterator<String> ite = valueSet.getValue().iterator();
				while (ite.hasNext()) {
					String key = ite.next();
					// Only values this thread claimed are removed, each from the map it was claimed
					// in; claims held by other requests stay.
					valueMap.remove(key);
				}
			}
		}
		// 线程变量移除
		uniqueValueMap.remove();
		// Removing every ThreadLocal keeps values from carrying over to the next task on a pooled
		// thread.
		contextUniqueValueSet.remove();
		validation.remove();
		uniqueName.remove();
		executionForMessage.remove();
	}

	/**
	 * <pre> 
	 * 描述：创建唯一值名称
	 * </pre>
	 */
	private void createUniqueName() {
		uniqueName.set(getValidation().getUniqueName());
	}

	/**
	 * <pre> 
	 * 描述：创建唯一值集合
	 * </pre>
	 */
	private void createUniqueValueMap() {
		// Keeps the shared map for this pair on the thread, so validateConcurrent and its rollback
		// of failed claims use the same map.
		uniqueValueMap.set(collectionManager.getMap(genValueMapKey()));
	}

	/**
	 * <pre> 
	 * 描述：构建并发集合的键
	 * @return string
	 * </pre>
	 */
	private String genValueMapKey() {
		// The key joins a fixed class-based prefix with the thread's unique name, which gives each
		// handler and action pair its own map.
		return UNIQUE_VALUE_MAP_KEY + ":" + getUniqueName();
	}

}
