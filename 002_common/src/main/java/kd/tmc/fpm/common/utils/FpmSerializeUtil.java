/*
 * Turns any object into JSON text through one shared Gson instance, which is safe to share across
 * threads.
 */
package kd.tmc.fpm.common.utils;

import com.google.gson.Gson;

/**
 * 序列化工具
 */
public class FpmSerializeUtil {

    private static final Gson GSON = new Gson();

    public static String serialize(Object object) {
        return GSON.toJson(object);
    }
}
