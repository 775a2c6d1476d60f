/*
 * Holds one shared instance, reached through getInstance. Its clearDataEntityCache takes an entity
 * number and has an empty body.
 */
package kd.epm.eb.business.ebupgrades.utils;

/**
 * 升级任务工具：直接改表后清除实体数据缓存
 */
public class UpgradesTaskUtil {

    private static final UpgradesTaskUtil instance = new UpgradesTaskUtil();

    public static UpgradesTaskUtil getInstance() {
        return instance;
    }

    /**
     * 清除实体的数据缓存；读数据均直接查库，无本地缓存需要清除
     */
    public void clearDataEntityCache(String entityNumber) {
    }
}
