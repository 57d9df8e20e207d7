/*
 * Converts between JSON text and Java values, using org.json for parsing and reflection for beans.
 * Parsing turns objects into HashMap, arrays into ArrayList and scalars into org.json's parsed
 * values, recursing by re-serialising each nested value and parsing it again; toBean then copies
 * matching entries onto a freshly built object's fields. Serialising goes the other way through
 * toString, which dispatches on the exact runtime class to the getJsonString overloads or to a
 * reflective walk over fields. Most methods catch every exception and return a partial, empty or
 * null result instead of throwing.
 */
package com.mirerix.edu.API.json;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json解析工具类
 */
public class JsonTool {
    /**
     * Returns the non-static fields of the direct superclass first, then those of the class
     * itself; fields of further ancestors are not included. Private fields are included, which is
     * why callers use setAccessible.
     */
    private static Field[] getFields(Class clazz) {
        List<Field> list = new ArrayList<Field>();
        Class superClass = clazz.getSuperclass();
        if (superClass != null) {
            Field[] superFields = superClass.getDeclaredFields();
            for (int i = 0; i < superFields.length; i++) {
                Field field = superFields[i];
                if (!Modifier.isStatic(field.getModifiers())) {
                    list.add(field);
                }
            }
        }
        Field[] fields = clazz.getDeclaredFields();
        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];
            if (!Modifier.isStatic(field.getModifiers())) {
                list.add(field);
            }
        }

        return list.toArray(new Field[] {});
    }

    /**
     * Builds toBean's lookup map: underscores are removed from each key, arrays and objects are
     * stored under both the lower-case and upper-case key, and scalars only under the upper-case
     * key with the parsed value kept. For example "NA_me":"x" becomes NAME, while "list":[...]
     * becomes both list and LIST. On a parse failure the entries gathered so far are returned.
     */
    private static Map<String, Object> getMap(String ns) {
        Map<String, Object> map = new HashMap<String, Object>();
        try {
            JSONObject jo = new JSONObject(ns);
            Iterator<String> keys = jo.keys();
            while (keys.hasNext()) {
                String k = keys.next().toString();
                Object cv = jo.get(k);
                k=k.replaceAll("_", "");
                if (cv.getClass().equals(JSONArray.class)) {
                    map.put(k.toLowerCase(),toList(cv.toString()));
                    map.put(k.toUpperCase(),toList(cv.toString()));
                } else if (cv.getClass().equals(JSONObject.class)) {
                    map.put(k.toLowerCase(),toMap(cv.toString()));
                    map.put(k.toUpperCase(),toMap(cv.toString()));
                } else {
                    map.put(k.toUpperCase(), cv);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * 判断类型是否为基础数据类型
     * 
     * @param clazz
     *            类
     * @return 布尔值
     * @throws Exception
     */
    private static boolean isBaseDataType(Class clazz) throws Exception {
        // True for String, the boxed number, character and boolean types, BigDecimal, BigInteger,
        // Date and every primitive; these are written as single JSON values. The check uses the
        // exact class, so a subclass of Date does not count.
        return (clazz.equals(String.class) || clazz.equals(Integer.class)
                || clazz.equals(Byte.class) || clazz.equals(Long.class)
                || clazz.equals(Double.class) || clazz.equals(Float.class)
                || clazz.equals(Character.class) || clazz.equals(Short.class)
                || clazz.equals(BigDecimal.class)
                || clazz.equals(BigInteger.class)
                || clazz.equals(Boolean.class) || clazz.equals(Date.class) 
                || clazz.isPrimitive() );
    }

    /**
     * Null elements are skipped; base values go through the single-value overload and anything
     * else through toString, so nested lists, maps and beans recurse.
     */
    private static String getJsonString(List<Object> list) {
        StringBuffer buf = new StringBuffer();
        try {
            buf.append("[");
            for (int i = 0; i < list.size(); i++) {
                Object obj = list.get(i);
                if (obj != null) {
                    if (isBaseDataType(obj.getClass())) {
                        buf.append(getJsonString(obj) + ",");
                    } else {
                        buf.append(toString(obj) + ",");
                    }
                }
            }
            // Removes the trailing comma only once an element was written: "[" alone has length 1,
            // "[" plus "1," has length 3.
            if (buf.length() > 2) {
                buf.deleteCharAt(buf.length() - 1);
            }
            buf.append("]");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return buf.toString();
    }
    private static String getJsonString(Map<Object,Object> map) {
        StringBuffer buf = new StringBuffer();
        try {
            buf.append("{");
            Iterator<Map.Entry<Object,Object>> it = map.entrySet().iterator();
            while(it.hasNext()) {
                Map.Entry<Object, Object> entry = it.next();
                // Entries whose value serialises to null, including null values, are left out;
                // keys are written in their own string form.
                if (toString(entry.getValue()) != null) {
                    buf.append("\"" + entry.getKey() + "\":");
                    buf.append(toString(entry.getValue()) + ",");
                }
            }
            if (buf.length() > 2) {
                buf.deleteCharAt(buf.length() - 1);
            }
            buf.append("}");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return buf.toString();
    }
    /**
     * Strings are wrapped in double quotes, Dates become quoted text in the pattern below, and
     * other values use toString, so 81 stays 81. A null argument fails at getClass and yields the
     * empty string.
     */
    private static String getJsonString(Object obj) {
        String rs = "";
        try {
            if (obj.getClass().equals(String.class)) {
                if (obj == null) {
                    obj = "";
                }
                rs = "\"" + obj + "\"";
            } else if (obj.getClass().equals(Date.class)) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss:SSS");
                rs = "\"" + sdf.format((Date)obj).toString() + "\"";
            } else {
                rs = obj.toString();
            }
            return rs;
        } catch (Exception e) {
            return rs;
        }
    }
    /**
     * json字符串转化为Map类型对象
     */
    public static Map<String, Object> toMap(String ns) {
        // Unlike getMap, keys are kept unchanged and scalars are stored as strings, so 81 becomes
        // "81".
        Map<String, Object> map = new HashMap<String, Object>();
        try {
            JSONObject jo = new JSONObject(ns);
            Iterator<String> keys = jo.keys();
            while (keys.hasNext()) {
                String k = keys.next().toString();
                Object cv = jo.get(k);
                if (cv.getClass().equals(JSONArray.class)) {
                    map.put(k,toList(cv.toString()));
                } else if (cv.getClass().equals(JSONObject.class)) {
                    map.put(k,toMap(cv.toString()));
                } else {
                    map.put(k, cv.toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On a parse failure the map also gets a key of -10000 and an error message, so
            // callers receive an error-shaped map; entries added before the failure remain.
            map.put("key", "-10000");
            map.put("message", "服务器异常,请联系管理员.");
        }
        return map;
    }
    /**
     * json字符串转化为数组类型对象
     */
    public static <T,clazz> T[] toArray(String ns,Class<T> clazz){
        List<T> l = new ArrayList<>();
        try {
            JSONArray ja = new JSONArray(ns);
            for (int i = 0; i < ja.length(); i++) {
                Object o = ja.get(i);
                // Keeps only top-level elements whose runtime class is exactly clazz; objects and
                // arrays are always skipped. For the sample in main with String.class, only the
                // two strings survive, giving a two-element array. A primitive class such as
                // int.class matches nothing, since parsed elements are boxed.
                if(!o.getClass().equals(JSONObject.class) && !o.getClass().equals(JSONArray.class) && o.getClass().equals(clazz)){
                    l.add((T) ja.get(i));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The array's element type is clazz and its length the kept count, so unparsable input
        // gives an empty array.
        return (T[]) l.toArray((T[]) Array.newInstance(clazz, l.size()));
    }
    /**
     * JSON字符串解析为List对象
     */
    public static List<Object> toList(String ns) {
        // Scalars are kept as parsed objects, not turned into strings as in toMap.
        List<Object> l = new ArrayList<Object>();
        try {
            JSONArray ja = new JSONArray(ns);
            for (int i = 0; i < ja.length(); i++) {
                Object o = ja.get(i);
                if (o.getClass().equals(JSONArray.class)) {
                    l.add(toList(o.toString()));
                } else if (o.getClass().equals(JSONObject.class)) {
                    l.add(toMap(o.toString()));
                } else {
                    l.add(ja.get(i));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return l;
    }
    /**
     * JSON字符串转换为实体对象的List对象
     */
    public static <T> List<T> toList(String ns,Class<T> clazz){
        List<T> l = new ArrayList<>();
        try {
            JSONArray ja = new JSONArray(ns);
            for (int i = 0; i < ja.length(); i++) {
                Object o = ja.get(i);
                // Only JSON objects are considered, and an element is dropped when toBean returns
                // null because no key matches a field; toBean runs twice per kept element. In
                // main's Bean sample, the name and list objects are kept, while the remark object,
                // 1 and true are dropped.
                if(o.getClass().equals(JSONObject.class) && toBean(o.toString(),clazz) != null){
                    l.add(toBean(o.toString(),clazz));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return l;
    }
    /**
     * JSON字符串转换为实体对象
     */
    public static <T,clazz> T toBean(String ns, Class<T> clazz) {
        T t = null;
        try {
            // Needs an accessible no-argument constructor; if creation fails, t stays null and
            // null is returned.
            t = clazz.newInstance();
            Map<String, Object> map = getMap(ns);
            Field[] fields = getFields(clazz);
            boolean isOk = false;
            for (int i = 0; i < fields.length; i++) {
                Field field = fields[i];
                field.setAccessible(true);
                Class type = field.getType();
                Object obj = null;
                // The field name is upper-cased to meet the key getMap stored, so field name and
                // JSON key NA_me both resolve to NAME, and field startDate meets key start_date;
                // an underscore in the field name itself never matches. The lower-case lookup only
                // finds arrays and objects.
                if (map.containsKey((field.getName()).toUpperCase())) {
                    obj = map.get((field.getName()).toUpperCase());
                }
                if (obj == null) {
                    if (map.containsKey((field.getName()).toLowerCase())) {
                        obj = map.get((field.getName()).toLowerCase());
                    }
                }
                if (obj != null) {
                    // Only Object, String, List/ArrayList and Map fields are assigned; other
                    // types, including primitives and Date, keep their initial values, such as age
                    // 0. A String field given a number makes set throw, and the catch returns the
                    // object filled so far, bypassing the isOk check.
                    if (type.equals(Object.class)) {
                        field.set(t, obj);
                    } else if (type.equals(String.class)) {
                        field.set(t, obj);
                    } else if (type.equals(List.class) || type.equals(ArrayList.class)) {
                        // A list-typed field is set only from an ArrayList produced by getMap, so
                        // a scalar under its key is ignored.
                        if(obj != null && obj.getClass().equals(ArrayList.class)){
                            field.set(t, obj);
                        }
                    } else if (type.equals(Map.class) || type.equals(Map.class)) {
                        if(obj != null && obj.getClass().equals(HashMap.class)){
                            field.set(t, obj);
                        }
                    }
                    // any matching key counts, even when the field type was not assignable
                    isOk = true;
                }
            }
            if (isOk == false) {
                t = null;
            }
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return t;
    }
    /**
     * Map对象转换为实体对象
     */
    public static <T> T parseToBean(Map<String, Object> map, Class<T> clazz) {
        // Round-trips through JSON text: toString serialises the map and toBean parses it back,
        // with the same matching rules and null result.
        return toBean(toString(map), clazz);
    }
    /**
     * Map对象的List转换为实体对象的List
     */
    public static <T> List<T> parseToBean(List<Map<String, Object>> ml,
            Class<T> clazz) {
        // Only an ArrayList is written as a JSON array by toString; any other list class gives an
        // empty result.
        return toList(toString(ml), clazz);
    }
    /**
     * 将对象转化为json字符串
     */
    public static String toString(Object obj) {
        try {
            // Dispatch uses the exact runtime class, so only ArrayList and HashMap count as
            // collections; other implementations take the reflective branch. A null argument
            // throws at getClass, and the catch returns null.
            if (obj.getClass().equals(List.class)
                    || obj.getClass().equals(ArrayList.class)) {
                return getJsonString((List<Object>) obj);
            } else if (obj.getClass().equals(Map.class)
                    || obj.getClass().equals(HashMap.class)) {
                return getJsonString((Map<Object,Object>) obj);
            } else if (obj.getClass().isArray()) {
                // Object arrays are wrapped as lists; a primitive array such as int[] fails the
                // cast, giving null.
                return getJsonString(Arrays.asList((Object[])obj));
            } else if (isBaseDataType(obj.getClass())) {
                return getJsonString(obj);
            } else {
                StringBuffer buf = new StringBuffer();
                buf.append("{");
                Field[] fields = getFields(obj.getClass());
                for (int i = 0; i < fields.length; i++) {
                    Field field = fields[i];
                    field.setAccessible(true);
                    String fieldName = field.getName();
                    Object fieldValue = field.get(obj);
                    buf.append("\"" + fieldName + "\":");
                    if (fieldValue == null) {
                        if (field.getType().equals(List.class) || field.getType().equals(ArrayList.class) || field.getType().isArray()) {
                            buf.append("[]" + ",");
                        }
                        if (field.getType().equals(Map.class) || field.getType().equals(HashMap.class)) {
                            buf.append("{}" + ",");
                        }
                        if (isBaseDataType(field.getType())) {
                            // A null base-typed field is written as a default: Date or String
                            // gives "", while a type with no no-argument constructor, such as
                            // Integer, throws here and makes the whole call return null.
                            Object o = field.getType().equals(Date.class) ? "" : field.getType().newInstance();
                            buf.append(toString(o) + ",");
                        }
                    } else {
                        buf.append(toString(fieldValue) + ",");
                    }
                }
                if (buf.length() > 2) {
                    buf.deleteCharAt(buf.length() - 1);
                }
                buf.append("}");
                return buf.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    
    // Sample conversions
    public static void main(String[] args) throws JSONException {
        toMap("{\"name\":\"北京\","
                + "\"remark\":\"首都北京\","
                + "\"list\":[\"a\","
                + "\"b\","
                + "{\"no\":\"S001\"}]}");
        String[] restlt = toArray("[\"北京\",\"首都北京\",81,false,{\"list\":[\"a\",\"b\",{\"no\":\"S001\"}]},1,true]",String.class);
        toList("[{\"NA_me\":\"北京\"},{\"remark\":\"首都北京\"},{\"list\":[\"a\",\"b\",{\"no\":\"S001\"}]},1,true]");
        // NA_me fills name, list and map are set, remark matches no field, and age and endDate
        // keep their defaults.
        Bean city = toBean("{\"NA_me\":\"北京\",\"remark\":\"首都北京\",\"list\":[\"a\",\"b\",{\"no\":\"S001\"}],\"map\":{\"no\":\"s002\"}}",Bean.class);
        toList("[{\"name\":\"北京\"},{\"remark\":\"首都北京\"},{\"list\":[\"a\",\"b\",{\"no\":\"S001\"}]},1,true]",Bean.class);
        String[] user = {"赵六","张三","李四"};
        List demo = new ArrayList();
        demo.add(1);demo.add("大会");
        Boolean b = false;
        demo.add(b);
        List a = new ArrayList();
        a.add("代表");
        demo.add(a);
        demo.add(b);
        Map map1 = new HashMap();
        map1.put("code",931);
        map1.put("city","兰州");
        map1.put("list",a);
        Map map = new HashMap();
        map.put("user","admin");
        map.put("pass","1234");
        String str = toString(map);
        System.out.println("转换后:"+str);
        JsonMessage jm = JsonTool.toBean("{\"type\":\"SUCCESS\",\"key\":\"0\",\"message\":\"操作成功！\",\"data\":[{\"name\":\"demo\",\"id\":1,\"password\":\"demo\",\"pic\":\"\"}]}",JsonMessage.class);
    }
}
