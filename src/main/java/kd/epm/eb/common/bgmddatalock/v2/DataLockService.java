/*
 * Process-wide singleton holding a thread-safe map whose keys join a model id and a business model
 * id.
 */
package kd.epm.eb.common.bgmddatalock.v2;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 数据固化服务：按体系、业务模型缓存的固化明细
 */
public class DataLockService {

    private static final DataLockService INSTANCE = new DataLockService();

    private final Map<String, Object> cache = new ConcurrentHashMap<>();

    public static DataLockService getInstance() {
        return INSTANCE;
    }

    /**
     * 固化方案变化后清除该体系、业务模型的缓存
     */
    public void clearCache(Long modelId, Long bizModelId) {
        // The key is the two ids joined by an underscore, e.g. 5 and 7 give "5_7"; a null id puts
        // the text "null" in the key.
        cache.remove(modelId + "_" + bizModelId);
    }
}
