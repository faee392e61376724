package com.lc.ibps.base.framework.exception.spi;

import com.lc.ibps.base.core.exception.spi.AbstractSpiExceptionService;
import com.lc.ibps.base.core.util.ExceptionUtil;

import org.springframework.dao.DataIntegrityViolationException;

/**
 * <pre>
 * 描述：获取错误信息服务接口实现
 * </pre>
 */
public class SpiExceptionServiceDataIntegrityViolationException extends AbstractSpiExceptionService {

	/**
	 * Registered under the DataIntegrityViolationException class name, so only that exception type
	 * is routed here.
	 */
	@Override
	public String getClassName() {
		return DataIntegrityViolationException.class.getName();
	}

	@Override
	public String doAnalysis(Throwable throwable) {
		// The message comes from the analysed cause chain, not from the top-level exception text.
		return ExceptionUtil.analysisCause(throwable);
	}

}
