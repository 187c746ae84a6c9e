/*
 * Holds cache key names; its single key is static but not final.
 */
package com.jalvilio.mobile.cache;

/**
 * key不能含有特殊字符，只有字符或数字
 *
 */
public class CacheKey {
    public static String COMMUNITY_ID_LIST = "communityIdList";//社区标识
}
