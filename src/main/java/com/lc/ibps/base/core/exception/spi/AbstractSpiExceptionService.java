package com.lc.ibps.base.core.exception.spi;

/**
 * 获取错误信息服务，按异常类名注册。
 *
 */
public abstract class AbstractSpiExceptionService {

	/**
	 * 处理的异常类名
	 * @return
	 */
	public abstract String getClassName();

	/**
	 * 分析异常，返回错误信息
	 * @param throwable
	 * @return
	 */
	public abstract String doAnalysis(Throwable throwable);
}
