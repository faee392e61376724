package com.lc.ibps.base.framework.persistence.dao;

import com.lc.ibps.api.base.page.Page;
import com.lc.ibps.api.base.query.QueryFilter;

import java.util.List;

/**
 * <pre>
 * 描述：操作的接口
 * </pre>
 */
public interface IQueryDao<PK, P> {
	
	 /**
     * 通过ID获取实体数据
     *
     * @param id 主键
     */
	public P get(PK id);
	
	/**
	 * 通过运行查询获取上一段查询的数据。
	 */
	public P getLast();
	
	 /**
	 * 根据Key查询实体。
	 * 
	 * @param key  	sqlId
	 */
	public P getByKey(String key);
	
	/**
	 * 根据Key查询实体。
	 *
	 * @param key  	sqlId
	 * @param params 运行数据
	 */
	public P getByKey(String key,Object params);
	
	/**
	 * 查询所有记录数。
	 */
	public Integer countAll();

	/**
	 * 根据参数查询记录数。
	 * 
	 * @param params
	 */
	public Integer count(Object params);

	/**
	 * 根据SqlKey进行查询返回记录数。
	 * 
	 * @param key
	 * @param params
	 */
	public Integer countByKey(String key,Object params);
	
	/**
	 * Returns every row with no filter or paging, so large tables load fully into memory.
	 */
	public List<P> findAll();

	/**
	 * Parameterless query; which rows it returns depends on the implementing DAO.
	 */
	public List<P> find();
	/**
	 * 返回所有数据id。
	 * 
	 * @param params
	 */
	public List<P> findAllIds(Object params);
	
    /** 
     * 返回所有数据。
     * @param params
     */
    public List<P> findAll(Object params);

    /**
     * 根据分页返回数据
     * 
     * @param page
     */
    public List<P> findPaged(Page page);
    
    /**
     * 根据分页返回数据id
     * 
     * @param params
     * @param page
     */
    public List<P> findIdsPaged(Object params,Page page);

    /**
     * 根据分页返回数据
     * 
     * @param body
     * @param page
     */
    public List<P> findPaged(Object body,Page page);
	 
    /**
     * 根据主键获取数据列表
     * 
     * @param ids 主键列表
     */
    public List<P> findByIds(List<PK> ids);
    
    /**
     * 通过运行查询获取数据
     * 
     * @param key  sqlId
     */
    public List<P> findByKey(String key);

    /**
     * 通过运行查询获取数据
     * 
     * @param key  sqlId
     * @param queryFilter 运行数据
     */
    public List<P> findByKey(String key,Object queryFilter);

    /**
     * 通过运行查询获取数据
     * 
     * @param key  sqlId
     * @param queryFilter 运行数据
     * @param page
     */
    public List<P> findByKey(String key,Object queryFilter,Page page);

	/**
	 * 查询数据列表
	 * 
	 * @param statement
	 */
	public List<P> query(String statement);

    /**
     * 查询数据列表
     * 
     * @param statement
     * @param params
     */
    public List<P> query(String statement,Object params);

	/**
	 * 查询分页数据
	 * @param statement
	 * @param params
	 * @param page
	 */
	public List<P> query(String statement,Object params,Page page);
	
	/**
	 * 根据动态查询获取id数据
	 *
	 * @param queryFilter 过滤数据
	 */
	public List<P> queryIdsByQueryFilter(QueryFilter queryFilter);

	/**
	 * 根据动态查询获取数据
	 *
	 * @param queryFilter 过滤数据
	 */
	public List<P> queryByQueryFilter(QueryFilter queryFilter);

    /**
     * 根据动态查询获取数据
     *
     * @param key sqlId
     * @param queryFilter 过滤数据
     */
    public List<P> queryByQueryFilter(String key,QueryFilter queryFilter);
	
	/**
	 * <pre>
	 * 获取所有数据
	 * </pre>
	 */
    public List<P> queryAll();
    
    /**
	 * 查询数据列表
	 * 
	 * @param params
	 */
	public List<P> query(Object params);

	/**
	 * 查询分页数据
	 * @param params
	 * @param page
	 */
	public List<P> query(Object params,Page page);
	
	  /**
     * 根据动态查询获取记录数
     *
     * @param key sqlId
     * @param queryFilter 过滤数据
     */
    public Integer countByQueryFilter(String key,QueryFilter queryFilter);
}
