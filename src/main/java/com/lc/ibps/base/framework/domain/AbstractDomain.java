/*
 * Base domain object that holds one entity or a list and persists them through a DAO while keeping
 * the entity cache consistent. save chooses create or update after onSave asks the query DAO
 * whether the id already exists. create assigns an id from the IdGenerator bean when none is set.
 * Each update or delete evicts every affected id's cache entry both before and after the DAO call.
 * Subclasses supply init, which runs after each setData or setDatas, and either inject DAOs or
 * override getInternalDao and getInternalQueryDao. A thread-local flag selects MyBatis or JDBC
 * batching for list operations.
 */
package com.lc.ibps.base.framework.domain;

import com.lc.ibps.api.base.id.IdGenerator;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.helper.MapBuilder;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.persistence.entity.AbstractPo;
import com.lc.ibps.base.framework.persistence.entity.PO;
import com.lc.ibps.base.framework.utils.J2CacheUtil;

import java.io.Serializable;
import java.util.List;

import net.oschina.j2cache.CacheChannel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 领域基类。
 * 用于实现框架下领域（业务）处理。
 * 
 *
 * @param <PK>
 * @param <P>
 */
public abstract class AbstractDomain<PK extends Serializable, P extends PO<PK>> implements Domain<PK, P>, Serializable {
	private Logger logger;
	
	/* DAO */
	private IDao<PK, P> dao;
	private IQueryDao<PK, P> queryDao;
	
	/* 数据 */
	private IdGenerator idGenerator = AppUtil.getBean(IdGenerator.class);
	private List<P> datas;
	private P data;
	//标记是新增还是更新，默认为true，如果是由自定义id，请调用{@link #setNewFlag(boolean)}方法重新设置。
	private boolean isNew = true;
	// 标记是否开启mybatis原生的SqlSession#batch方法进行持久批量数据
	private ThreadLocal<String> mybatisBatch = new InheritableThreadLocal<String>();
	
	/**
	 * This field is filled lazily by getCache and then reused.
	 */
	private CacheChannel cache;

	protected Logger getLogger() {
		if (BeanUtils.isEmpty(logger)) {
			logger = LoggerFactory.getLogger(getClass());
		}
		return logger;
	}

	@Override
	public CacheChannel getCache() {
		// The channel is fetched from J2CacheUtil on first use and kept for later calls.
		if(BeanUtils.isEmpty(cache)) {
			cache = J2CacheUtil.getChannel();
		}
		return cache;
	}
	
	public List<P> getDatas() {
		return datas;
	}

	public void setDatas(List<P> datas) {
		this.datas = datas;
		// init runs after every assignment, so subclass setup always sees the new list.
		init();
	}

	@Override
	public P getData() {
		return data;
	}

	@Override
	public void setData(P data) {
		this.data = data;
		init();
	}
	
	/**
	 * 开启mybatis原生的方法进行持久
	 */
	@Override
    public void setMybatisBatch() {
    	// Any non-blank value turns batching on. Because the local is inheritable, threads created
    	// after this call also see it, and it stays set on this thread until removeMybatisBatch.
    	mybatisBatch.set("0");
	}

	/**
     * 关闭mybatis原生的方法进行持久
     */
	@Override
	public void removeMybatisBatch() {
		mybatisBatch.remove();
	}

	/**
     * 判断是否开启mybatis原生的批处理
     * @return
     */
	@Override
    public Boolean isMybatisBatch() {
    	return StringUtil.isNotBlank(mybatisBatch.get());
    }
	
	@Override
	public PK getId() {
		if (getData() != null) {
			return getData().getId();
		} else {
			return null;
		}
	}

	/**
	 * 初始化方法：用于处理构造函数后的处理。
	 */
	protected abstract void init();

	@Override
	public void save() {
		// onSave may reset the new flag, so it must run before isNew is read.
		onSave();
		if (isNew()) {
			create();
		} else {
			update();
		}
	}
	
	public void save(P data) {
		this.setData(data);
		onSave();
		if (isNew()) {
			create();
		} else {
			update();
		}
	}
	
	/**
	 * 保存前触发的事件。
	 */
	protected void onSave() {
		if (BeanUtils.isNotEmpty(getId())) {
			// The flag changes only when an id is present: it becomes true if the query DAO finds
			// no row, false otherwise. A caller-supplied id for an unsaved row therefore still
			// leads to create.
			setNewFlag(BeanUtils.isEmpty(getQueryDao().get(getId())));
		}
	}

	protected boolean isNew() {
		// The flag starts true and changes only when an id exists, so the id checks below matter
		// only after the flag has been set false.
		if(isNewFlag()){
			return true;
		}
		boolean isNew = false;
		if (getData() != null && getData().getId() == null) {
			isNew = true;
		} else if (getData() != null && getData().getId() instanceof String) {
			if (StringUtil.isEmpty((String) getData().getId())) {
				isNew = true;
			}
		}
		return isNew;
	}

	protected boolean isUpdate() {
		//支持自定义Id。不能用isNew做判断。
		return !isNew();
	}

	@Override
	public void create() {
		autoId(getData());
		getDao().create(getData());
	}

	private void autoId(P data) {
		if (BeanUtils.isEmpty(data)) {
			throw new BaseException("Data is null, cannot invoke create function.");
		}
		// An id is generated only when it is missing or renders as empty text. The cast requires
		// the entity to extend AbstractPo.
		if (data.getId() == null || StringUtil.isEmpty(data.getId().toString())) {
			((AbstractPo)data).setId(idGenerator.getId());
			getLogger().trace("Auto set id {}. Data is {}.", data.getId(), data);
		} else {
			getLogger().trace("Out set id {}. Data is {}.", data.getId(), data);
		}
		// fillData runs for both generated and caller-supplied ids, always before the DAO insert.
		fillData(data);
	}
	
	/**
	 * 填充数据。
	 * 
	 * @param data
	 */
	protected void fillData(P data) {}

	@Override
	public void createBatch() {
		// This requires datas to be set. Each entity gets its id and fillData before the single
		// batch insert.
		for (P data : getDatas()) {
			autoId(data);
		}
		if (isMybatisBatch()) {
			getDao().createMybatisBatch(getDatas());
		} else {
			getDao().createJdbcBatch(getDatas());
		}
	}

	@Override
	public void update() {
		if (BeanUtils.isEmpty(getData())) {
			throw new BaseException("Data is null, cannot invoke create function.");
		}
		
		// Evicting both before and after the write drops any copy of the old row that was
		// re-cached while the DAO call ran.
		evict(getId());
		updateInternal();
		evict(getId());
	}

	protected void updateInternal() {
		getDao().update(getData());
	}

	@Override
	public void updateBatch() {
		// This check rejects an empty list as well as null, before any eviction happens.
		if (BeanUtils.isEmpty(getDatas())) {
			throw new BaseException("Datas is null, cannot invoke create function.");
		}
		
		for(P data : getDatas()){
			evict(data.getId());
		}
		updateBatchInternal();
		for(P data : getDatas()){
			evict(data.getId());
		}
	}

	protected void updateBatchInternal() {
		if (isMybatisBatch()) {
			getDao().updateMybatisBatch(getDatas());
		} else {
			getDao().updateJdbcBatch(getDatas());
		}
	}

	@Override
	public void update(String sqlKey, PK id, Object params) {
		evict(id);
		updateInternal(sqlKey, id, params);
		evict(id);
	}

	protected void updateInternal(String sqlKey, PK id, Object params) {
		// The id serves only for cache eviction; the DAO statement receives just sqlKey and
		// params, so params must select the rows itself.
		getDao().updateByKey(sqlKey, params);
	}

	public void update(String sqlKey, PK[] ids, Object params) {
		for (PK id : ids) {
			evict(id);
		}
        updateInternal(sqlKey, ids, params);
        for (PK id : ids) {
        	evict(id);
		}
	}

    protected void updateInternal(String sqlKey, PK[] ids, Object params) {
        getDao().updateByKey(sqlKey, params);
    }

	public void update(String sqlKey, List<PK> ids, Object params) {
		for (PK id : ids) {
			evict(id);
		}
		updateInternal(sqlKey, ids, params);
		for (PK id : ids) {
			evict(id);
		}
	}

	protected void updateInternal(String sqlKey, List<PK> ids, Object params) {
		getDao().updateByKey(sqlKey, params);
	}
	
	public void delete(String sqlKey, PK[] ids, Object params) {
		for(PK id : ids){
			evict(id);
		}
		deleteInternal(sqlKey, ids, params);
		for(PK id : ids){
			evict(id);
		}
	}
	
	protected void deleteInternal(String sqlKey, PK[] ids, Object params) {
		getDao().deleteByKey(sqlKey, params);
	}

	public void delete(String sqlKey, List<PK> ids, Object params) {
		for(PK id : ids){
			evict(id);
		}
		deleteInternal(sqlKey, ids, params);
		for(PK id : ids){
			evict(id);
		}
	}

	protected void deleteInternal(String sqlKey, List<PK> ids, Object params) {
		getDao().deleteByKey(sqlKey, params);
	}
	
	@Override
	public void delete() {
		// This uses the held entity's id, which is null when no data is set.
		delete(getId());
	}

	@Override
	public void delete(PK id) {
		evict(id);
		deleteInternal(id);
		evict(id);
	}
	
	protected void deleteInternal(PK id) {
		getDao().delete(id);
	}

	@Override
	public void deleteByIds(PK... ids) {
		// A null array does nothing. Each id goes through delete(PK), so each gets its own
		// eviction pair and DAO call.
		if(ids == null) return;
		for(PK id:ids){
			delete(id);
		}
	}

	protected void setQueryDao(IQueryDao<PK, P> queryDao){
		this.queryDao = queryDao;
	}
	
	/**
	 * 获取查询对象。
	 * 如果成员变量queryDao为空时，获取内部Dao，如果内部queryDao也为空，则抛出异常，提示获取内部Dao返回是否为空。
	 * 
	 * @return IQueryDao 
	 */
	protected IQueryDao<PK,P> getQueryDao(){
		// An injected DAO takes precedence over the subclass override, and getInternalQueryDao may
		// be called twice here.
		if(BeanUtils.isNotEmpty(queryDao)){
			return queryDao;
		} else if(BeanUtils.isNotEmpty(getInternalQueryDao())){
			return getInternalQueryDao();
		} else{
			throw new BaseException("QueryDao is null, please set it through override method[com.lc.ibps.base.framework.domain.AbstractDomain.getInternalQueryDao()] or method[com.lc.ibps.base.framework.domain.AbstractDomain.setQueryDao(IQueryDao<PK, P>)].");
		}
	}
	
	protected IQueryDao<PK,P> getInternalQueryDao(){
		return null;
	}    
	
    protected void setDao(IDao<PK, P> dao){
    	this.dao = dao;
    }
	
	/**
	 * 获取Dao对象。
	 * 如果成员变量dao为空时，获取内部Dao，如果内部dao也为空，则抛出异常，提示获取内部Dao返回是否为空。
	 * 
	 * @return IDao 
	 */
	protected IDao<PK,P> getDao(){
		// The resolution order matches getQueryDao: the injected field first, then the override,
		// otherwise an exception.
		if(BeanUtils.isNotEmpty(dao)){
			return dao;
		} else if(BeanUtils.isNotEmpty(getInternalDao())){
			return getInternalDao();
		} else{
			throw new BaseException("Dao is null, please set it through override method[com.lc.ibps.base.framework.domain.AbstractDomain.getInternalDao()] or method[com.lc.ibps.base.framework.domain.AbstractDomain.setDao(IDao<PK, P>)].");
		}
	}
	
	protected IDao<PK,P> getInternalDao(){
		return null;
	}
	
	public IdGenerator getIdGenerator() {
		return idGenerator;
	}

	public boolean isNewFlag() {
		return isNew;
	}

	public void setNewFlag(boolean isNewFlag) {
		this.isNew = isNewFlag;
	}

	/**
	 * 返回map构建器。
	 * @return
	 */
	protected MapBuilder b() {
		// Each call returns a new builder, so no state is shared between uses.
		return new MapBuilder();
	}
}
