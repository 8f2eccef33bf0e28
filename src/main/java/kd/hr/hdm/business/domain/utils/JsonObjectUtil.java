/*
 * Helpers that build base-data references as fastjson objects: genJSONObject wraps an id as {"id":
 * id}, and genJSONObjectFromOld puts a copy of one object under several keys of another.
 */
package kd.hr.hdm.business.domain.utils;

import com.alibaba.fastjson.JSONObject;

import java.util.function.Function;

public class JsonObjectUtil {

    // 由id生成基础资料JSON：{"id": id}
    public static final Function<Long, Object> genJSONObject = id -> {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("id", id);
        return jsonObject;
    };

    // 将old的副本放到target的每个key下
    public static void genJSONObjectFromOld(JSONObject target, JSONObject old, String[] keys) {
        for (String key : keys) {
            // Each key gets its own clone, so putting a field under one key later changes neither
            // the other keys nor old.
            target.put(key, old.clone());
        }
    }
}
