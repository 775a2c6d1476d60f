/*
 * Returns a new, unloaded property cache on each call, so separate calls share no data and each
 * loads from the database itself.
 */
package kd.epm.eb.common.cache.propertycache;

import kd.epm.eb.common.cache.propertycache.entity.MemberPropCache;

/**
 * 成员自定义属性缓存入口
 */
public class MemberPropCacheService {

    /**
     * 体系的成员属性缓存；每次取得的缓存在首次用到时读库，其后不再变
     */
    public static MemberPropCache getOrCreate(Long modelId) {
        return new MemberPropCache(modelId);
    }
}
