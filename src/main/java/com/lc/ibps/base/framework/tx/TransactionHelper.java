/*
 * Tells code whether it runs inside an actual Spring transaction with synchronization active, and
 * lets it defer work until that transaction commits or rolls back.
 */
package com.lc.ibps.base.framework.tx;

import java.util.function.IntConsumer;

import org.springframework.transaction.support.TransactionSynchronization;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * 事务工具类
 *
 */
public class TransactionHelper {

	/**
	 * 当前线程是否在开启了同步的 Spring 事务中
	 */
	public static boolean inTransactionScope() {
		return TransactionSynchronizationManager.isActualTransactionActive()
				&& TransactionSynchronizationManager.isSynchronizationActive();
	}

	/**
	 * 事务完成（提交或回滚）后执行，参数为完成状态
	 */
	public static void doAfterCompletion(IntConsumer callback) {
		// Spring throws IllegalStateException here when synchronization is not active, so callers
		// check inTransactionScope first.
		TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronization() {
			@Override
			public void afterCompletion(int status) {
				// status is one of TransactionSynchronization's STATUS_COMMITTED,
				// STATUS_ROLLED_BACK or STATUS_UNKNOWN.
				callback.accept(status);
			}
		});
	}
}
