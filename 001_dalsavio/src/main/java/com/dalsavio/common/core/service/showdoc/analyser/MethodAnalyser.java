/*
 * Parses Java sources with QDox and turns documented methods into ApiMethod records. getApiMethods
 * loads single files or source trees relative to the working directory into a static builder, then
 * walks every class it holds. A method is analysed when its class or the method itself passes
 * ClassUtils.isShowdoc. Each record is filled in a fixed order: doc tags, the class RequestMapping
 * base URL, the method RequestMapping, the Get/Post/Put/Delete/Patch mappings, parameters and
 * return. Later steps only fill url and method while they are empty. The builder and basePackage
 * are static, so sources accumulate across calls and the last call's base package applies.
 */
package com.dalsavio.common.core.service.showdoc.analyser;

import com.dalsavio.common.core.service.showdoc.model.ApiConfig;
import com.dalsavio.common.core.service.showdoc.model.ApiMethod;
import com.dalsavio.common.core.service.showdoc.model.ApiParameter;
import com.dalsavio.common.core.service.showdoc.util.ClassUtils;
import com.dalsavio.common.util.StringUtils;
import com.thoughtworks.qdox.JavaProjectBuilder;
import com.thoughtworks.qdox.model.DocletTag;
import com.thoughtworks.qdox.model.JavaAnnotatedElement;
import com.thoughtworks.qdox.model.JavaAnnotation;
import com.thoughtworks.qdox.model.JavaClass;
import com.thoughtworks.qdox.model.JavaField;
import com.thoughtworks.qdox.model.JavaMethod;
import com.thoughtworks.qdox.model.JavaParameter;
import com.thoughtworks.qdox.model.expression.AnnotationValue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 根据源码注释生成 API 文档的方法分析器
 *
 */
public final class MethodAnalyser
{
	/**
	 * Parameter types whose canonical name starts with this prefix are expanded into their fields
	 * by analyseParameters.
	 */
	private static String basePackage = "";

	/**
	 * Shared with analyseParameters, which resolves custom parameter classes through it.
	 */
	private static JavaProjectBuilder javaProjectBuilder = new JavaProjectBuilder();
	
	private static final Logger logger = LoggerFactory.getLogger(MethodAnalyser.class);

	/**
	 * 获取API方法列表
	 * 
	 * @param apiConfig API配置
	 * @return List ApiMethod
	 */
	public static final List<ApiMethod> getApiMethods(ApiConfig apiConfig)
	{
		final List<ApiMethod> apiMethods = new ArrayList<ApiMethod>();
		
		javaProjectBuilder.setEncoding("UTF-8");
		
		try
		{
			basePackage = apiConfig.getBasePackage();
			
			for(String directory: apiConfig.getSourceDirectories())
			{
				// The configured path is appended directly to user.dir, so it needs a leading
				// separator, e.g. "/src/main/java"; separators are then converted to "/".
				File file = new File(FilenameUtils.separatorsToUnix(System.getProperty("user.dir").concat(directory)));
				// A path ending in .java is added as one file, anything else as a source tree.
				if(directory.endsWith(".java"))
					javaProjectBuilder.addSource(file);
				else
					javaProjectBuilder.addSourceTree(file);
			}
	
			analyseClasses(javaProjectBuilder.getClasses(), apiMethods);
		}
		catch(Exception ex)
		{
			// Any parse failure is logged and the methods gathered so far, possibly none, are
			// returned.
			logger.error("方法分析失败", ex);
		}

		return apiMethods;
	}

	/**
	 * 分析各个类中的方法
	 * 
	 * @param javaClasses 类集合
	 * @param apiMethods 收集分析结果的API方法列表
	 */
	private static final void analyseClasses(Collection<JavaClass> javaClasses, List<ApiMethod> apiMethods)
	{
		for (JavaClass javaClass : javaClasses)
		{
			// The class-level flag makes every method of a marked class eligible, whether or not
			// the method is marked itself.
			analyseMethods(javaClass.getMethods(), apiMethods, ClassUtils.isShowdoc(javaClass));
		}
	}
	
	/**
	 * 分析需要生成文档的方法
	 * 
	 * @param javaMethods 方法列表
	 * @param apiMethods 收集分析结果的API方法列表
	 * @param classIsShowdoc 类是否需要生成文档
	 */
	private static final void analyseMethods(List<JavaMethod> javaMethods, List<ApiMethod> apiMethods, boolean classIsShowdoc)
	{
		for (JavaMethod javaMethod : javaMethods)
		{
			if(classIsShowdoc || ClassUtils.isShowdoc(javaMethod))
				analyseMethod(javaMethod, apiMethods);
		}
	}

	/**
	 * 将方法封装为ApiMethod并加入列表
	 * 
	 * @param javaMethod 方法信息
	 * @param apiMethods 收集分析结果的API方法列表
	 */
	private static final void analyseMethod(JavaMethod javaMethod, List<ApiMethod> apiMethods)
	{
		ApiMethod apiMethod = new ApiMethod();
		
		Map<String, Map<String, String>> classAnnotation = getAnnotation(javaMethod.getDeclaringClass());
		Map<String, Map<String, String>> methodAnnotation = getAnnotation(javaMethod);
		
		// Order matters: tags set url and method first so the mapping steps keep them, and the
		// class base URL must be set before the method mappings join onto it.
		analyseDocletTag(javaMethod, apiMethod);
		analyseClassRequestMapping(classAnnotation, apiMethod);
		analyseMethodRequestMapping(methodAnnotation, apiMethod);
		analyseMethodRestfulMapping(methodAnnotation, apiMethod);
		analyseParameters(javaMethod, apiMethod);
		analyseReturn(javaMethod, apiMethod);
		
		apiMethods.add(apiMethod);
	}
	
	/**
	 * 处理方法的参数
	 * 
	 * @param javaMethod
	 *            {@link JavaMethod} 方法信息
	 * @param apiMethod 文档信息
	 */
	private static final void analyseParameters(JavaMethod javaMethod, ApiMethod apiMethod)
	{
		Map<String, ApiParameter> methodsMap = new LinkedHashMap<String, ApiParameter>();
		for (JavaParameter javaParameter : javaMethod.getParameters())
		{
			// A type inside basePackage is replaced by one entry per field of that class, with the
			// field comment as description and optional false; other parameters get a single
			// entry.
			if(javaParameter.getType().getCanonicalName().startsWith(basePackage))
			{
				JavaClass customJavaClass = javaProjectBuilder.getClassByName(javaParameter.getType().getCanonicalName());
				List<JavaField> customJavaClassFields = customJavaClass.getFields();
				for(JavaField javaField: customJavaClassFields)
				{
					ApiParameter apiParameter = new ApiParameter();
					apiParameter.setName(javaField.getName());
					apiParameter.setType(ClassUtils.getFaceType(javaField.getType().getName()));
					apiParameter.setDesc(javaField.getComment());
					apiParameter.setOptional(false);
					apiMethod.getParameters().add(apiParameter);
				}
			}
			else
			{
				ApiParameter apiParameter = new ApiParameter();
				apiParameter.setName(javaParameter.getName());
				apiParameter.setType(ClassUtils.getFaceType(javaParameter.getType().getValue()));
				methodsMap.put(javaParameter.getName(), apiParameter);
				
				// Each @param value is split on single spaces. For example "id userId yes" gives
				// name "id", description "userId", and a third token containing yes or must marks
				// it optional. Only the first word of the description is kept, and only tags
				// naming this or an earlier parameter match.
				List<DocletTag> paramTagList = javaMethod.getTagsByName("param");
				for (DocletTag paramTag : paramTagList)
				{
					String[] paramTagArray = paramTag.getValue().split(" ");
					String paramName = StringUtils.defaultStr(paramTagArray[0]);
					if (paramTagArray.length > 1)
					{
						String paramDesc = StringUtils.defaultStr(paramTagArray[1]);
						if (methodsMap.containsKey(paramName))
						{
							ApiParameter taggedParameter = methodsMap.get(paramName);
							taggedParameter.setDesc(paramDesc);
							if (paramTagArray.length > 2)
							{
								String paramOptional = StringUtils.defaultStr(paramTagArray[2]);
								if (StringUtils.indexOfAny(paramOptional, "yes", "must") != -1)
									taggedParameter.setOptional(true);
							}
						}
					}
				}
				// The same object stored in methodsMap is added here, so descriptions set through
				// the map appear in the output.
				apiMethod.getParameters().add(apiParameter);
			}
		}
	}

	/**
	 * 处理方法的返回说明
	 * 
	 * @param javaMethod
	 *            {@link JavaMethod} 方法信息
	 * @param apiMethod 文档信息
	 */
	private static final void analyseReturn(JavaMethod javaMethod, ApiMethod apiMethod)
	{
		JavaClass returnsClass = javaMethod.getReturns();

		ApiParameter apiParameter = new ApiParameter();
		apiParameter.setName(returnsClass.getName());
		apiParameter.setType(ClassUtils.getFaceType(javaMethod.getReturnType().getValue()));
		// The description comes from the @return tag, or is empty when the method has none.
		apiParameter.setDesc(Optional.ofNullable(javaMethod.getTagByName("return")).map(e -> e.getValue()).orElse(""));
		try
		{
			// The demo is the return class loaded by package plus simple name, built with its
			// no-argument constructor and printed as pretty JSON. Primitives, void or classes
			// lacking such a constructor fail here, are only logged, and leave the demo unset.
			apiParameter.setDemo(StringUtils.toPrettyJson(Class.forName(returnsClass.getPackageName().concat(".").concat(returnsClass.getName())).newInstance()));
		}
		catch (Exception ex)
		{
			logger.warn("分析返回参数失败 {}", ex.getLocalizedMessage());
		}
		
		apiMethod.getReturns().add(apiParameter);
	}

	/**
	 * 处理方法的注释
	 * 
	 * @param method
	 *            {@link JavaMethod} 方法信息
	 * @param apiMethod 文档信息
	 */
	private static final void analyseDocletTag(JavaMethod method, ApiMethod apiMethod)
	{
		// The comment text is the default title; a @title tag overrides it.
		Optional.ofNullable(method.getComment()).ifPresent(comment -> apiMethod.setTitle(comment));
		Optional.ofNullable(method.getTagByName("title")).ifPresent(e -> apiMethod.setTitle(StringUtils.defaultStr(e.getValue())));
		Optional.ofNullable(method.getTagByName("description")).ifPresent(e -> apiMethod.setDescription(StringUtils.defaultStr(e.getValue())));
		Optional.ofNullable(method.getTagByName("catalog")).ifPresent(e -> apiMethod.setCatalog(StringUtils.defaultStr(e.getValue())));
		Optional.ofNullable(method.getTagByName("author")).ifPresent(e -> apiMethod.setAuthor(StringUtils.defaultStr(e.getValue())));
		Optional.ofNullable(method.getTagByName("date")).ifPresent(e -> apiMethod.setDate(StringUtils.defaultStr(e.getValue())));
		
		// url and method tags count only when their value is non-empty, so a blank tag still lets
		// the mappings fill these fields.
		Optional.ofNullable(method.getTagByName("url")).filter(e -> StringUtils.isNotEmpty(e.getValue())).ifPresent(e -> apiMethod.setUrl(StringUtils.defaultStr(e.getValue())));
		Optional.ofNullable(method.getTagByName("method")).filter(e -> StringUtils.isNotEmpty(e.getValue())).ifPresent(e -> apiMethod.setMethod(StringUtils.defaultStr(e.getValue())));
		
		// Without a @description tag the description falls back to the title.
		apiMethod.setDescription(Optional.ofNullable(apiMethod.getDescription()).orElse(apiMethod.getTitle()));
	}
	
	/**
	 * 处理类级别的注解
	 * 
	 * @param classAnnotation API类注解
	 * @param apiMethod 文档信息
	 */
	private static final void analyseClassRequestMapping(Map<String, Map<String, String>> classAnnotation, ApiMethod apiMethod)
	{
		String classUrl = Optional.ofNullable(classAnnotation.get("RequestMapping")).map(e -> e.get("path")).orElse("");
		// The path attribute wins over value; for example @RequestMapping("/user") gives base URL
		// "/user", and no annotation gives "".
		classUrl = Optional.ofNullable(classUrl).filter(e -> StringUtils.isNotEmpty(e)).orElse(Optional.ofNullable(classAnnotation.get("RequestMapping")).map(e -> e.get("value")).orElse(""));
		
		apiMethod.setBaseUrl(classUrl);
	}
	
	/**
	 * 处理方法级别的注解
	 * 
	 * @param methodAnnotation API方法注解
	 * @param apiMethod 文档信息
	 */
	private static final void analyseMethodRequestMapping(Map<String, Map<String, String>> methodAnnotation, ApiMethod apiMethod)
	{
		if(methodAnnotation.containsKey("RequestMapping"))
		{
			// Removing the leading slash makes FilenameUtils.concat append the path to the base
			// URL instead of replacing it.
			String methodUrl = StringUtils.removeStart(Optional.ofNullable(methodAnnotation.get("RequestMapping")).map(e -> e.get("path")).orElse(""), "/");
			methodUrl = Optional.ofNullable(methodUrl).filter(e -> StringUtils.isNotEmpty(e)).orElse(StringUtils.removeStart(Optional.ofNullable(methodAnnotation.get("RequestMapping")).map(e -> e.get("value")).orElse(""), "/"));
			// Several paths arrive comma-joined from getAnnotation, e.g. base "/user" with "list,
			// all" becomes "/user/list,/user/all".
			List<String> methodUrlList = Arrays.asList(methodUrl.split(","));
			for(int i = 0 ; i < methodUrlList.size() ; i++)
				methodUrlList.set(i, FilenameUtils.concat(apiMethod.getBaseUrl(), methodUrlList.get(i).trim()));
			
			// separatorsToUnix undoes the backslashes FilenameUtils.concat produces on Windows.
			apiMethod.setUrl(Optional.ofNullable(apiMethod.getUrl()).filter(e -> StringUtils.isNotEmpty(e)).orElse(FilenameUtils.separatorsToUnix(StringUtils.join(methodUrlList, ","))));
			
			// For example "RequestMethod.GET, RequestMethod.POST" becomes "GET,POST" once the
			// prefix and whitespace are stripped.
			String method = Optional.ofNullable(methodAnnotation.get("RequestMapping")).map(e -> StringUtils.defaultStr(e.get("method")).replaceAll("RequestMethod\\.|\\s", "")).orElse("");
			apiMethod.setMethod(Optional.ofNullable(apiMethod.getMethod()).filter(e -> StringUtils.isNotEmpty(e)).orElse(method.toUpperCase()));
		}
	}
	
	/**
	 * 处理方法级别的URL注解
	 * 
	 * @param methodAnnotation API方法注解
	 * @param apiMethod 文档信息
	 */
	private static final void analyseMethodRestfulMapping(Map<String, Map<String, String>> methodAnnotation, ApiMethod apiMethod)
	{
		String method = "";
		// The first match in the order Post, Get, Put, Delete, Patch decides; "Post" is reused as
		// the lookup key "PostMapping" and as the method "POST".
		if(methodAnnotation.containsKey("PostMapping"))
			method = "Post";
		else if(methodAnnotation.containsKey("GetMapping"))
			method = "Get";
		else if(methodAnnotation.containsKey("PutMapping"))
			method = "Put";
		else if(methodAnnotation.containsKey("DeleteMapping"))
			method = "Delete";
		else if(methodAnnotation.containsKey("PatchMapping"))
			method = "Patch";
		
		if(StringUtils.isNotEmpty(method))
		{
			String methodUrl = StringUtils.removeStart(Optional.ofNullable(methodAnnotation.get(method.concat("Mapping"))).map(e -> e.get("path")).orElse(""), "/");
			methodUrl = Optional.ofNullable(methodUrl).filter(e -> StringUtils.isNotEmpty(e)).orElse(StringUtils.removeStart(Optional.ofNullable(methodAnnotation.get(method.concat("Mapping"))).map(e -> e.get("value")).orElse(""), "/"));
			
			// These values apply only if the tags and RequestMapping left url or method empty.
			apiMethod.setUrl(Optional.ofNullable(apiMethod.getUrl()).filter(e -> StringUtils.isNotEmpty(e)).orElse(FilenameUtils.separatorsToUnix(FilenameUtils.concat(apiMethod.getBaseUrl(), methodUrl))));
			apiMethod.setMethod(Optional.ofNullable(apiMethod.getMethod()).filter(e -> StringUtils.isNotEmpty(e)).orElse(method.toUpperCase()));
		}
	}
	

	/**
	 * 获取元素的所有注解及其属性
	 * 
	 * @param element JavaAnnotatedElement对象
	 * @return 注解名称到属性Map的映射
	 */
	private static final Map<String, Map<String, String>> getAnnotation(JavaAnnotatedElement element)
	{
		// Keyed by the annotation type name as QDox reports it, which callers look up by simple
		// names such as RequestMapping; a repeated annotation overwrites the earlier entry.
		Map<String, Map<String, String>> annotationMap = new LinkedHashMap<String, Map<String, String>>();
		for (JavaAnnotation javaAnnotation : element.getAnnotations())
		{
			Map<String, String> propertyMap = new LinkedHashMap<String, String>();
			for (Map.Entry<String, AnnotationValue> entry : javaAnnotation.getPropertyMap().entrySet())
			{
				String parameterValue = "";
				Object originalParameterValue = entry.getValue().getParameterValue();
				// A quoted string keeps the text between the first pair of quotes, e.g. "/user"
				// stays /user; unquoted text such as RequestMethod.GET is kept trimmed.
				if(originalParameterValue instanceof String)
					parameterValue = StringUtils.defaultString(StringUtils.substringBetween(StringUtils.defaultStr(originalParameterValue).trim(), "\""), StringUtils.defaultStr(originalParameterValue).trim());
				else if(originalParameterValue instanceof List)
				{
					List<Object> parameterValueList = (List<Object>) originalParameterValue;
					// Array values lose their quotes, and List.toString with the brackets cut
					// yields "a, b", which the mapping steps split on commas.
					List<Object> newParameterValueList = parameterValueList.stream().map(e -> StringUtils.defaultStr(e).trim().replaceAll("[\"]", "")).collect(Collectors.toList());
					parameterValue = StringUtils.substringBetween(StringUtils.defaultStr(newParameterValueList), "[", "]");
				}
				else
					parameterValue = StringUtils.defaultStr(originalParameterValue).trim();

				propertyMap.put(StringUtils.defaultStr(entry.getKey()), parameterValue);
			}

			annotationMap.put(StringUtils.defaultStr(javaAnnotation.getType().getName()), propertyMap);
		}
		return annotationMap;
	}
}
