/*
 * Holds string request parameters for a POST upload in a hash map; add returns the same object so
 * calls can be chained.
 */
package com.beans;

import java.util.HashMap;
import java.util.Map;

/**
 * POST方式上传时请求参数的关联数组的封装
 */
public class PostData {
    Map<String, String> map = new HashMap<String, String>();

    /* 添加数据 */
    public PostData add(String key, String value) {
        map.put(key, value);
        // A repeated key replaces its earlier value.
        return this;
    }

    /* map是否为空 */
    public boolean isEmpty(String key) {
        return map.isEmpty();
    }

    /* 指定key对应的String是否为空 */
    public boolean isNull(String key) {
        return map.get(key) == null;
    }

    /* 获取Map类型 */
    public Map<String, String> getMap() {
        // Returns the live map itself, so changes made through it show up here.
        return this.map;
    }

    public void clear() {
        map.clear();
    }
}
