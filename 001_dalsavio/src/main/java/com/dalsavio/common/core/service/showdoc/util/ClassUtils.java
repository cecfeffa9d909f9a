/*
 * Classifies Java type names, given as strings, into groups used when building showdoc
 * documentation: simple values, arrays, collections, maps, framework parameters and fields to
 * skip, and annotation or Javadoc tag names that mark required or ignored items. getFaceType maps
 * a simple type name to one of the FaceType strings, and isShowdoc reads a showdoc tag from a QDox
 * element. All methods are static, share no state and can be called in any order. Most compare
 * exact strings, so the caller must pass names in the form each method expects.
 */
package com.dalsavio.common.core.service.showdoc.util;

import com.thoughtworks.qdox.model.JavaAnnotatedElement;

import java.util.Objects;
import java.util.Optional;

public class ClassUtils {

    /**
     * Strips the package only when the name contains java.lang and then ignores case, so
     * "java.lang.String[]" becomes "string[]" and matches. Other qualified names such as
     * "java.math.BigDecimal[]" keep their package and do not match "bigdecimal[]". The type must
     * be non-null, and "void" also returns true here.
     */
    public static final boolean isPrimitiveArray(String type) {
        type = type.contains("java.lang")?type.substring(type.lastIndexOf(".") + 1, type.length()):type;
        type = type.toLowerCase();
        return type.equals("byte[]") 
            || type.equals("char[]") 
            || type.equals("long[]") 
            || type.equals("float[]") 
            || type.equals("void") 
            || type.equals("int[]") 
            || type.equals("integer[]") 
            || type.equals("double[]") 
            || type.equals("bigdecimal[]") 
            || type.equals("string[]") 
            || type.equals("boolean[]") 
            || type.equals("short[]");
    }
    
    public static final boolean isPrimitive(String type) {
        // A null type is treated as a simple value.
        if(Objects.isNull(type)) return true;
        // Only names containing java.lang lose their package, so "java.lang.Integer" becomes
        // "integer" and matches. Names from java.math, java.sql, java.time and java.util stay
        // qualified, which is why both the qualified and the short lowercase forms are listed
        // below.
        type = type.contains("java.lang")?type.substring(type.lastIndexOf(".") + 1, type.length()):type;
        type =  type.toLowerCase();
        return type.equals("java.time.localdatetime") 
            || type.equals("double") 
            || type.equals("localdate") 
            || type.equals("string") 
            || type.equals("java.math.bigdecimal") 
            || type.equals("java.sql.timestamp") 
            || type.equals("java.math.biginteger") 
            || type.equals("int") 
            || type.equals("byte") 
            || type.equals("char") 
            || type.equals("long") 
            || type.equals("void") 
            || type.equals("boolean") 
            || type.equals("java.util.date") 
            || type.equals("float") 
            || type.equals("short") 
            || type.equals("localdatetime") 
            || type.equals("java.time.localdate") 
            || type.equals("java.time.localtime")
            || type.equals("java.io.serializable")
            || type.equals("integer") 
            || type.equals("bigdecimal");
    }
    
    /**
     * Matches only exact, case-sensitive, fully qualified raw names, so "java.util.List<String>"
     * or plain "List" returns false. The type must be non-null.
     */
    public static final boolean isCollection(String type) {
        return type.equals("java.util.LinkedList") 
            || type.equals("java.util.HashSet") 
            || type.equals("java.util.Set") 
            || type.equals("java.util.ArrayList") 
            || type.equals("java.util.Collection") 
            || type.equals("java.util.ArrayDeque") 
            || type.equals("java.util.PriorityQueue") 
            || type.equals("java.util.List") 
            || type.equals("java.util.SortedSet") 
            || type.equals("java.util.TreeSet");
    }
    
    /**
     * Uses the same exact, case-sensitive matching on raw qualified names as isCollection.
     */
    public static final boolean isMap(String type) {
        return type.equals("java.util.concurrent.ConcurrentMap") 
            || type.equals("java.util.HashMap") 
            || type.equals("java.util.Map") 
            || type.equals("java.util.Properties") 
            || type.equals("java.util.SortedMap") 
            || type.equals("java.util.concurrent.ConcurrentHashMap") 
            || type.equals("java.util.Hashtable") 
            || type.equals("java.util.TreeMap") 
            || type.equals("java.util.LinkedHashMap");
    }
    
    /**
     * Any name containing "[]" counts, including multi-dimensional arrays such as "int[][]".
     */
    public static final boolean isArray(String type) {
        return type.contains("[]");
    }
    
    /**
     * Takes a simple annotation name without package or @, for example "NotNull".
     */
    public static final boolean isJSR303Required(String type){
        return type.equals("NotNull") 
            || type.equals("Required") 
            || type.equals("NotBlank") 
            || type.equals("NotEmpty");
    }
    
    public static final boolean isRequiredTag(String type){
        return type.equals("required");
    }
    
    public static final boolean isIgnoreTag(String type) {
        return type.equals("ignore");
    }
    
    /**
     * Matches servlet and Spring parameter types by exact fully qualified name only.
     */
    public static final boolean isMvcIgnoreParams(String type) {
        return type.equals("org.springframework.validation.BindingResult")
            || type.equals("javax.servlet.http.HttpServletResponse") 
            || type.equals("org.springframework.ui.ModelMap") 
            || type.equals("org.springframework.web.context.request.WebRequest") 
            || type.equals("org.springframework.web.servlet.ModelAndView") 
            || type.equals("org.springframework.ui.Model") 
            || type.equals("javax.servlet.http.HttpSession")
            || type.equals("org.springframework.web.reactive.function.server.ServerRequest") 
            || type.equals("javax.servlet.http.HttpServletRequest") ;
    }
    
    public static final boolean isIgnoreFieldTypes(String type) {
        return type.equals("org.apache.ibatis.logging.Log") || type.equals("org.slf4j.Logger");
    }
    
    /**
     * Compares while ignoring case, tests the branches in order and falls back to "object" for
     * anything unmatched. "Integer" gives int32. "String[]" fails the exact "string" test, reaches
     * the contains "[]" branch and gives array. A qualified name like "java.lang.Integer" matches
     * nothing and gives object.
     */
    public static final String getFaceType(String type) {
        String returnTypeName = FaceType.OBJECT;
        if(type.equalsIgnoreCase("integer") || type.equalsIgnoreCase("int")) {
            returnTypeName = FaceType.INT32;
        }else if(type.equalsIgnoreCase("biginteger") || type.equalsIgnoreCase("bigdecimal")) {
            returnTypeName = FaceType.NUMBER;
        }else if(type.equalsIgnoreCase("multipartfile")) {
            returnTypeName = FaceType.FILE;
        }else if(type.equalsIgnoreCase("double")) {
            returnTypeName = FaceType.DOUBLE;
        }else if(type.equalsIgnoreCase("string")
                || type.equalsIgnoreCase("localdate")
                || type.equalsIgnoreCase("localtime")
                || type.equalsIgnoreCase("byte") 
                || type.equalsIgnoreCase("char") 
                || type.equalsIgnoreCase("date") 
                || type.equalsIgnoreCase("timestamp")
                || type.equalsIgnoreCase("localdatetime")) {
            returnTypeName = FaceType.STRING;
        }else if(type.equalsIgnoreCase("float")) {
            returnTypeName = FaceType.FLOAT;
        }else if(type.equalsIgnoreCase("short")) {
            returnTypeName = FaceType.INT16;
        }else if(type.equalsIgnoreCase("map")) {
            returnTypeName = FaceType.MAP;
        }else if(type.equalsIgnoreCase("list") || type.contains("[]")) {
            returnTypeName = FaceType.ARRAY;
        }else if(type.equalsIgnoreCase("long")){
            returnTypeName = FaceType.INT64;
        }else if(type.equalsIgnoreCase("boolean")){
            returnTypeName = FaceType.BOOLEAN;
        }
        return returnTypeName;
    }
    
    public static final boolean isShowdoc(JavaAnnotatedElement element) {
        // A missing showdoc tag defaults to "false". Boolean.parseBoolean returns true only for
        // "true" in any case, so any other tag value yields false.
        String v = Optional.ofNullable(element.getTagByName("showdoc")).map(e ->e.getValue()).orElse("false");
        return Boolean.parseBoolean(v);
    }
    
    /**
     * String constants that getFaceType returns as type names.
     */
    public class FaceType{
        public static final String OBJECT = "object";
        public static final String BOOLEAN = "boolean";
        public static final String INT64 = "int64";
        public static final String ARRAY = "array";
        public static final String MAP = "map";
        public static final String INT16 = "int16";
        public static final String FLOAT = "float";
        public static final String STRING = "string";
        public static final String DOUBLE = "double";
        public static final String FILE = "file";
        public static final String NUMBER = "number";
        public static final String INT32 = "int32";
    }
}
