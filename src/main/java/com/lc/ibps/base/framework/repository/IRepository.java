/*
 * Defines the repository contract that AbstractRepository implements. Its default methods decide
 * whether list caching applies, report unset flags, expand id-only rows into full entities through
 * get, and load internal data for lists.
 */
package com.lc.ibps.base.framework.repository;

import com.lc.ibps.api.base.page.Page;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.IBase;
import com.lc.ibps.base.framework.domain.Domain;
import com.lc.ibps.base.framework.page.PageList;
import com.lc.ibps.base.framework.persistence.entity.PO;
import com.lc.ibps.base.framework.utils.J2CacheUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.LoggerFactory;

/**
 * <pre>
 * 描述：Repository 接口。
 * </pre>
 */
public interface IRepository<PK extends Serializable,P extends PO<PK>,D extends Domain<PK,P>> extends IBase<PK,P> {
	
	/**
	 * Returns false when there is no internal cache name or J2Cache is off. Otherwise a per-class
	 * property overrides the default property, which itself defaults to false. Example:
	 * default=true and cache.<class>.list.enabled=false gives false.
	 */
	public default boolean isCacheListOpenning(){
		if(StringUtil.isBlank(this.getInternalCacheName())){
			return false;
		}
		boolean isCacheOpenning = false;
		if(J2CacheUtil.isCaching()){
			String defaultPropertyKey="cache.default.list.enabled";
			boolean isCacheOpenningDefault =  AppUtil.getProperty(defaultPropertyKey,Boolean.class,false);
			// 按实现类名配置，例如 cache.<类全名>.list.enabled=false
			String propertyKey="cache."+getClass().getName()+".list.enabled";
			isCacheOpenning =  AppUtil.getProperty(propertyKey,Boolean.class,isCacheOpenningDefault);
			
			LoggerFactory.getLogger(getClass()).debug("<==Cache List==> key {} is open {}.",propertyKey,isCacheOpenning);
		}
		return isCacheOpenning;
	}

	/**
	 * These defaults report each flag as unset; AbstractRepository overrides them with
	 * thread-local state.
	 */
	public default Boolean isSkipInternal(){
		return false;
	}
	public void setSkipInternal();
	public void removeSkipInternal();
	
	public default Boolean isSkipCache(){
		return false;
	}
	public void setSkipCache();
	public void removeSkipCache();
	
	public default Boolean isBuildInternal(){
		return false;
	}
	public void setBuildInternal();
	public void removeBuildInternal();

	/**
	 * Reloads the row by id through get, so cache lookup and internal data apply; an empty input
	 * gives null.
	 */
	public default P transferPo(P p) {
    	if(BeanUtils.isEmpty(p)) return null;
    	return get(p.getId());
    }

	/**
	 * Null or empty input returns an immutable empty list. A PageList is updated in place so it
	 * keeps its paging data. In both cases a row that get cannot find keeps its original element.
	 */
	public default List<P> transferPoList(List<P> list) {
		List<P> result = new ArrayList<P>();
		if(BeanUtils.isEmpty(list)) return Collections.emptyList();
		if(list instanceof PageList<?>){
			int sz = list.size();
			for(int i=0;i<sz;i++) {
				P p = transferPo(list.get(i));
				list.set(i, p==null?list.get(i):p);
			}
			this.buildInternal(list);
			return list;
		}
		for(P p : list){
			P p0 = transferPo(p);
			result.add(p0==null?p:p0);
		}
		this.buildInternal(result);
		return result;
    }
	
	/**
	 * Calls getInternal for each row unless the skip-internal flag is set, then calls
	 * buildInternal in either case.
	 */
	public default void loadInternalList(List<P> list){
		if(BeanUtils.isEmpty(list)){
			return;
		}
		if(!this.isSkipInternal()){
			for(P p:list){
				//获取内部数据。
				this.getInternal(p);
			}
		}
		this.buildInternal(list);
	}
	
	/**
	 * This default does nothing in either branch; AbstractRepository overrides it to call
	 * buildInternalList.
	 */
	public default void buildInternal(List<P> list){
		if(!this.isBuildInternal()){
			return;
		}
	}

	/**
	 * 获取关联数据。
	 * @param p
	 */
	public default void getInternal(P p){
		//do nothing!!!
	};
	
	public D load(PK id);
	public D newInstance();
	public D newInstance(P po);
	public Integer countAll();
	public List<P> findByIds(List<PK> ids);
	public P get(PK id);
	public List<P> findAll();
	public List<P> findPaged(Page page);
	public List<P> queryAll();
	public List<P> query(QueryFilter queryFilter);
	public List<P> queryByKey(String originSqlKey,String cacheSqlKey,QueryFilter queryFilter);
    public List<P> findByKey(String originSqlKey,String cacheSqlKey,Object params);
	public List<P> find();
}
