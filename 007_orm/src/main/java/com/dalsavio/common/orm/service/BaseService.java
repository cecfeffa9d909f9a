/*
 * Adds ResultVo-returning wrappers to MyBatis-Plus ServiceImpl queries. The paged methods run page
 * or pageMaps and convert the page through ConvertUtils, and the list methods pass their results
 * to ResultVoBuilder.complete.
 */
package com.dalsavio.common.orm.service;

import com.dalsavio.common.core.model.ResultVo;
import com.dalsavio.common.core.model.ResultVoNotFound;
import com.dalsavio.common.core.model.util.ResultVoBuilder;
import com.dalsavio.common.orm.util.ConvertUtils;
import com.baomidou.mybatisplus.core.conditions.Wrapper;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ObjectUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Generic Service
 */
public class BaseService<M extends BaseMapper<T>, T> extends ServiceImpl<BaseMapper<T>, T> {
	
	private final static Logger logger = LoggerFactory.getLogger(BaseService.class);
	
	/**
	 * Starts from ResultVoNotFound, which is returned only for a null page. ObjectUtils.isNotEmpty
	 * treats any IPage that is not a collection, map or array as not empty, so a page with zero
	 * records is still converted.
	 */
	public ResultVo doPage(IPage<T> page, Wrapper<T> wrapper) {
		ResultVo result = new ResultVoNotFound();
		IPage<T> resultPage = page(page, wrapper);
		if (ObjectUtils.isNotEmpty(resultPage)) {
			result = ConvertUtils.convertPageToResult(resultPage);
		}
		return result;
	}
	
	/**
	 * Same as doPage, but each record comes back as a map of column names to values.
	 */
	public ResultVo doPageMaps(IPage<T> page, Wrapper<T> wrapper) {
		ResultVo result = new ResultVoNotFound();
		IPage<Map<String, Object>> resultPage = pageMaps(page, wrapper);
		if (ObjectUtils.isNotEmpty(resultPage)) {
			result = ConvertUtils.convertPageToResult(resultPage);
		}
		return result;
	}
	
	/**
	 * The varargs ids become a fixed-size list backed by the array and go to the collection
	 * overload.
	 */
	public ResultVo doListByIds(String... idList) {
		return doListByIds(Arrays.asList(idList));
	}
	
	public ResultVo doListByIds(Collection<? extends Serializable> idList) {
		Collection<T> resultData = listByIds(idList);
		return ResultVoBuilder.complete(resultData);
	}
	
	/**
	 * Each map entry becomes an equality condition between a column and its value.
	 */
	public ResultVo doListByMap(Map<String, Object> columnMap) {
		Collection<T> resultData = listByMap(columnMap);
		return ResultVoBuilder.complete(resultData);
	}
	
	public ResultVo doListMaps(Wrapper<T> wrapper) {
		List<Map<String, Object>> resultData = listMaps(wrapper);
		return ResultVoBuilder.complete(resultData);
	}
	
	public ResultVo doListObjs(Wrapper<T> wrapper) {
		List<Object> resultData = listObjs(wrapper);
		return ResultVoBuilder.complete(resultData);
	}
	
	public ResultVo doList(Wrapper<T> wrapper) {
		List<T> resultData = list(wrapper);
		return ResultVoBuilder.complete(resultData);
	}
	
}
