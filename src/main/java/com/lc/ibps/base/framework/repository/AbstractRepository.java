/*
 * Reads entities through a subclass-supplied query DAO, optionally via a J2Cache channel, and can
 * assemble depth-tagged rows into a tree. get is the core path: it tries the cache, falls back to
 * the DAO, loads internal data and writes the row back with caching. When list caching is on, the
 * list methods run id queries and resolve each row through get by way of transferPoList. Three
 * inheritable thread-local flags (skip internal data, skip cache, build internal) change this per
 * thread, and child threads started after a flag is set inherit it. A caller that sets a flag must
 * remove it afterwards, because it stays on the thread.
 */
package com.lc.ibps.base.framework.repository;

import com.lc.ibps.api.base.page.Page;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.Collections;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.domain.Domain;
import com.lc.ibps.base.framework.helper.MapBuilder;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.persistence.entity.PO;
import com.lc.ibps.base.framework.persistence.entity.TreeType;
import com.lc.ibps.base.framework.utils.J2CacheUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.oschina.j2cache.CacheChannel;
import net.oschina.j2cache.CacheObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <pre>
 * 描述：抽象的实体类仓库
 * </pre>
 */
public abstract class AbstractRepository<PK extends Serializable,P extends PO<PK>,D extends Domain<PK,P>> implements IRepository<PK,P,D>{
	
	/** 日志记录信息 */
	private Logger logger;
	
	/** J2Cache 缓存信息 */
	private CacheChannel cache;
	
	/** 跳过获取内部数据开关 */
	private ThreadLocal<String> internal = new InheritableThreadLocal<String>();
	
	/** 跳过缓存开关 */
	private ThreadLocal<String> skipCache = new InheritableThreadLocal<String>(); 

	/** 构建内部数据开关 */
	private ThreadLocal<String> buildInternal = new InheritableThreadLocal<String>();  
	
	/**
	 * Created lazily on first use and named after the runtime subclass, not this base class.
	 */
	protected Logger getLogger(){
		if(BeanUtils.isEmpty(logger)){
			logger = LoggerFactory.getLogger(this.getClass());
		}
		return logger;
	}
	
	@Override
	public CacheChannel getCache() {
		// Fetched from J2CacheUtil on first use and kept for later calls.
		if(BeanUtils.isEmpty(cache)){
			cache = J2CacheUtil.getChannel();
		}
		return cache;
	}
	
	/**
	 * 生成Map对象。
	 * 
	 * <p>
	 * 	通过链式生成。
	 * </p>
	 */
	public MapBuilder b(){
		return new MapBuilder();
	}
	
	/**
	 * A flag counts as set whenever its thread-local holds non-blank text, so the "0" that the
	 * setter stores matters only for being non-blank.
	 */
	@Override
	public Boolean isSkipInternal() {
		return StringUtil.isNotBlank(this.internal.get());
	}
	
	@Override
	public void setSkipInternal() {
		this.internal.set("0");
	}

	@Override
	public void removeSkipInternal() {
		this.internal.remove();
	}
	
	@Override
	public Boolean isSkipCache() {
		return StringUtil.isNotBlank(this.skipCache.get());
	}

	@Override
	public void setSkipCache() {
		this.skipCache.set("0");
	}

	@Override
	public void removeSkipCache() {
		this.skipCache.remove();
	}
	
	@Override
	public Boolean isBuildInternal() {
		return StringUtil.isNotBlank(this.buildInternal.get());
	}

	@Override
	public void setBuildInternal() {
		this.buildInternal.set("0");
	}

	@Override
	public void removeBuildInternal() {
		this.buildInternal.remove();
	}

	@Override
	public D load(PK id) {
		// Returns null when get finds nothing; otherwise newInstance wraps the PO in a domain
		// object.
		P po = get(id);
		if(po!=null){
			return newInstance(po);
		}
		return null;
	}
	
	@Override
	public Integer countAll() {
		return getQueryDao().countAll();
	};
	

	@Override
	public List<P> findAll() {
		return getQueryDao().findAll();
	}

	@Override
	public List<P> findPaged(Page page) {
		// With caching on, the DAO returns only id-bearing rows, and transferPoList swaps each one
		// for the full row from get before the deep copy.
		if(isCacheOpenning()){
			List<P> ids = getQueryDao().findIdsPaged(null,page);
			return Collections.deepCopy(this.transferPoList(ids));
		}
		return getQueryDao().findPaged(page);
	}
	
	@Override
	public List<P> findByIds(List<PK> ids) {
		// Ids with no row are skipped, so the result can be shorter than the input; a null ids
		// list throws NullPointerException in the loop.
		List<P> poList = new ArrayList<P>();
		for(PK pk : ids){
			P p = this.get(pk);
			if(p==null){
				continue;
			}
			poList.add(p);
		}
		this.buildInternal(poList);
		return poList;
	}
	
	@Override
	public void buildInternal(List<P> list) {
		// The buildInternalList hook runs only while this thread has the build-internal flag set.
		if(!this.isBuildInternal()){
			return;
		}
		this.buildInternalList(list);
	}
	
	/**
	 * Does nothing by default; subclasses override it to fill related data for a whole batch.
	 */
	protected void buildInternalList(List<P> list){
		//do nothing.
	}
	
	@Override
	public P get(PK id){
		// The cache is bypassed while the skip-cache flag is set or caching is off.
		if(!isSkipCache() && isCacheOpenning()){
			getLogger().debug("<==Caching==> Getting <{}> data from cache...",id);
			// The boolean array passes isCacheNullObject to the J2Cache lookup.
			CacheObject cacheObject = getCache().get(getCacheName(), getPKString(id),new boolean[]{isCacheNullObject()});
			P p = (P) cacheObject.getValue();
			if(p!=null){
				getLogger().debug("<==Caching==> Return <{}> data from cache level <{}> of po {}.",id,cacheObject.getLevel(),p);
				
				if(!this.isSkipInternal()){
					//获取内部数据。
					this.getInternal(p);
				}
				return BeanUtils.copy(p);
			}
		}
		// Reached on a cache miss, a bypass or a cached null.
		P po = getQueryDao().get(id);
		if(!this.isSkipInternal()){
			//获取内部数据。
			this.getInternal(po);
		}
		// caching is called even when po is null; what it stores in that case is up to caching.
		if(!this.isSkipCache()){
			caching(id, po);
		}
		return po==null?null:BeanUtils.copy(po);
	}
	
	@Override
	public List<P> queryAll() {
		return getQueryDao().queryAll();
	}

	@Override
	public List<P> query(QueryFilter queryFilter) {
		// List caching needs both the global switch and isCacheListOpenning. Internal data then
		// comes from get inside transferPoList rather than loadInternalList, and this branch
		// returns without a deep copy.
		if(isCacheOpenning() && isCacheListOpenning()){
			List<P> result = getQueryDao().queryIdsByQueryFilter(queryFilter);
			return this.transferPoList(result);
		}
		List<P> result = getQueryDao().queryByQueryFilter(queryFilter);
		this.loadInternalList(result);
		
		return Collections.deepCopy(result);
	}
	
	@Override
	public List<P> queryByKey(String originSqlKey,String cacheSqlKey, QueryFilter queryFilter) {
		if(isCacheOpenning() && isCacheListOpenning()){
			// A blank cacheSqlKey falls back to the original query with a warning. Otherwise the
			// cache query is expected to return id-bearing rows that transferPoList expands.
			if(StringUtil.isBlank(cacheSqlKey)){
				getLogger().warn("Cache Sql Key is null.");
				List<P> result = getQueryDao().queryByQueryFilter(originSqlKey, queryFilter);
				this.loadInternalList(result);
				return Collections.deepCopy(result);
			}
			List<P> result = getQueryDao().queryByQueryFilter(cacheSqlKey, queryFilter);
			return  Collections.deepCopy(this.transferPoList(result));
		}
		List<P> result = getQueryDao().queryByQueryFilter(originSqlKey, queryFilter);
		this.loadInternalList(result);
		return Collections.deepCopy(result);
	}
	
	@Override
	public List<P> findByKey(String originSqlKey,String cacheSqlKey, Object params) {
		if(isCacheOpenning()&& isCacheListOpenning()){
			if(StringUtil.isBlank(cacheSqlKey)){
				getLogger().warn("Cache Sql Key is null.");
				List<P> result =getQueryDao().findByKey(originSqlKey, params);
				this.loadInternalList(result);
				return Collections.deepCopy(result);
			}
			List<P> result =getQueryDao().findByKey(cacheSqlKey, params);
			return  Collections.deepCopy(this.transferPoList(result));
		}
		List<P> result =getQueryDao().findByKey(originSqlKey, params);
		this.loadInternalList(result);
		return Collections.deepCopy(result);
	}

	/**
	 * Every read in this class goes through the DAO that the subclass supplies here.
	 */
	protected abstract IQueryDao<PK, P> getQueryDao();
	
	@Override
	public List<P> find(){
		return getQueryDao().find();
	}
	

	/**
	 * 构建树型结构数据
	 * @param pos
	 * @return
	 */
	protected List<P> convertToTree(List<P> pos) {
		// Any non-TreeType element makes getMaxDepth return 0, so the tree comes back empty.
		Integer maxDepth = getMaxDepth(pos);
		return convertToTree(pos, maxDepth);
	}
	
	private List<P> convertToTree(List<P> pos, Integer maxDepth) {
		List<P> tree = new ArrayList<P>();
		
		List<P> tempList = new ArrayList<P>();
		
		// Builds the tree level by level: depth-1 rows become roots, and a row at depth i is
		// attached to each depth i-1 row in tempList whose id equals its parentId. Example: A(1),
		// B(2, parent A), C(3, parent B) gives A→B→C after three passes. A row whose parent is
		// absent is dropped, along with its subtree.
		for (int i = 1; i <= maxDepth; i++) {
			for (P po : pos) {
				if(!(po instanceof TreeType)){
					break;
				}
				TreeType<?> tPo = (TreeType<?>)po;
				if (tPo.getDepth() == i) {
					if(i == 1){
						tree.add(po);
						tempList.add(po);
					}else{
						P tempPo = null;
						for (P inPo : tempList) {
							TreeType<P> tInPo = (TreeType<P>)inPo;
							if (tInPo.getDepth() == (i - 1) && tPo.getParentId().equals(tInPo.getId())) {
								tInPo.addSub(po);
								tempPo=po;
							}
						}
						if(tempPo!=null){
							tempList.add(tempPo);
						}
					}
				}
			}
		}
		return tree;
	}

	protected Integer getMaxDepth(List<P> pos) {
		// Starts at 1, so an empty list yields 1 and convertToTree makes a single pass over
		// nothing.
		Integer maxDepth = 1;
		int i = 0;
		while (i < pos.size()) {
			P po = pos.get(i);
			if(!(po instanceof TreeType)){
				maxDepth = 0;
				break;
			}
			TreeType<?> treeType = (TreeType<?>)po;
			if(treeType.getDepth()>maxDepth){
				maxDepth = treeType.getDepth();
			}
			i++;
		}
		return maxDepth;
	}
}
