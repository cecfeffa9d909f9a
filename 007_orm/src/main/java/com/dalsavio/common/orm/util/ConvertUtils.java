/*
 * Turns a MyBatis-Plus page into the shared successful ResultVo response, and copies bean
 * properties between objects using cglib.
 */
package com.dalsavio.common.orm.util;

import com.dalsavio.common.core.model.ResultVo;
import com.dalsavio.common.core.model.ResultVoSuccess;
import com.dalsavio.common.orm.mybatis.pagination.Page;
import com.baomidou.mybatisplus.core.metadata.IPage;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.cglib.beans.BeanCopier;

public class ConvertUtils {

    /**
     * 将分页对象转换成结果对象.
     *
     * @param page 分页数据.
     * @return ResultVo 结果对象.
     */
    public static final ResultVo convertPageToResult(IPage<?> page) {
        ResultVo resultVo = new ResultVoSuccess();
        Page dolphinPage = new Page();
        // Maps the page number, page size, page count and total record count onto the project's
        // own Page.
        dolphinPage.setPage(page.getCurrent());
        dolphinPage.setRows(page.getSize());
        dolphinPage.setPages(page.getPages());
        dolphinPage.setTotal(page.getTotal());
        resultVo.setPage(dolphinPage);
        List<?> result = page.getRecords();
        // A null or empty record list leaves data unset, so the result carries only paging info.
        if (CollectionUtils.isNotEmpty(result)) {
            resultVo.setData(result);
        }
        return resultVo;
    }

    public static final Object beanCopy(Object source, Object target) {
        // Uses runtime classes and no converter, so only properties with matching names and types
        // are copied.
        BeanCopier copier = BeanCopier.create(source.getClass(), target.getClass(), false);
        copier.copy(source, target, null);
        return target;
    }
}
