/*
 * Builds an API dictionary from an enum's constants. For each constant it calls the getters
 * derived from codeField and descField and records the value, its type, the description, the
 * constant name and the ordinal. A failure is logged and the entries collected so far are
 * returned.
 */
package com.dalsavio.common.core.service.showdoc.analyser;

import com.dalsavio.common.core.service.showdoc.model.ApiEnumDictionary;
import com.dalsavio.common.core.service.showdoc.util.ClassUtils;
import com.dalsavio.common.util.StringUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 枚举分析器
 *
 */
public final class EnumAnalyser
{
	private static final Logger logger = LoggerFactory.getLogger(EnumAnalyser.class);

	/**
	 * 获取枚举字典
	 * @param clazz               枚举对象类型
	 * @param codeField           字典编码字段名
	 * @param descField           字典描述字段名
	 * @return  List<ApiEnumDictionary>
	 */
	public static final List<ApiEnumDictionary> getApiEnum(Class<?> clazz, String codeField, String descField)
	{
		List<ApiEnumDictionary> dataDictionaryList = new ArrayList<ApiEnumDictionary>();
		try
		{
			if (!clazz.isEnum())
			{
				throw new RuntimeException(clazz.getCanonicalName() + " 不是枚举类！");
			}
			// Getter names come from the field names, e.g. codeField "code" gives "getCode"; both
			// must be public no-argument methods.
			String valueMethodName = "get" + StringUtils.capitalize(codeField);
			String descMethodName = "get" + StringUtils.capitalize(descField);
			Method valueMethod = clazz.getMethod(valueMethodName);
			Method descMethod = clazz.getMethod(descMethodName);
			Object[] enumArray = clazz.getEnumConstants();
			for (Object enumType : enumArray)
			{
				Object val = valueMethod.invoke(enumType);
				Object desc = descMethod.invoke(enumType);
				ApiEnumDictionary dataDict = new ApiEnumDictionary();
				// The type comes from the runtime class of the value, so a null value throws and
				// ends the loop.
				String type = ClassUtils.getFaceType(val.getClass().getSimpleName());
				dataDict.setType(type);
				dataDict.setDesc(String.valueOf(desc));
				dataDict.setValue(String.valueOf(val));
				String name = ((Enum<?>) enumType).name();
				dataDict.setName(name);
				dataDict.setOrdinal(String.valueOf(((Enum<?>) enumType).ordinal()));
				dataDictionaryList.add(dataDict);
			}
		}
		catch (Exception ex)
		{
			// Any failure, including a non-enum class or a missing getter, is logged and the
			// partial list is still returned.
			logger.error("获取枚举信息失败", ex);
		}
		return dataDictionaryList;
	}
}
