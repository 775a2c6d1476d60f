/*
 * Reads, per model, which dimensions show detail members in the member F7. getF7Params tries the
 * EB parameter node first and the BGM node only when the EB JSON is null, then parses the result
 * and caches it per model id. The cached entry stays until clearF7ParamsByCache removes it.
 */
package kd.epm.eb.common.member.f7;

import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.epm.eb.common.enums.ParamTreeTypeEnum;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.utils.controlParamsSetting.ControlParamsSettingUtil;

/**
 * 成员F7控制参数：哪些维度在F7中显示明细成员
 */
public class MemberParamsUtils {

    /**
     * Shared across threads and never expires; even an empty F7Params cached for a model stays
     * until cleared, so callers that save new parameters must clear the entry.
     */
    private static final Map<Long, F7Params> CACHE = new ConcurrentHashMap<>(16);

    public static class F7Params implements Serializable {
        private static final long serialVersionUID = 1L;
        private final Set<Long> selectedDims = new LinkedHashSet<>(16);

        public Set<Long> getSelectedDims() {
            return selectedDims;
        }
    }

    /**
     * 解析参数 JSON；为空时返回 null
     */
    public static F7Params parseF7Params(String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        F7Params f7Params = new F7Params();
        Object dims = SerializationUtils.fromJsonString(json, Map.class).get("selecteddims");
        if (dims instanceof List) {
            for (Object dim : (List<?>) dims) {
                // Each list item may be a map carrying its id under "id", or the id itself; the
                // set keeps first-seen order and drops repeats, and a non-list "selecteddims"
                // leaves it empty.
                f7Params.selectedDims.add(IDUtils.toLong(dim instanceof Map ? ((Map<?, ?>) dim).get("id") : dim));
            }
        }
        return f7Params;
    }

    /**
     * 体系的F7控制参数（缓存）
     */
    public static F7Params getF7Params(Long modelId) {
        // A null modelId throws NullPointerException, because ConcurrentHashMap rejects null keys.
        return CACHE.computeIfAbsent(modelId, id -> {
            String json = ControlParamsSettingUtil.getParamJson(id, ParamTreeTypeEnum.EB_MEMBER_F7.getCode());
            // An empty-string EB JSON does not trigger the BGM fallback; it parses to null and
            // yields an empty F7Params.
            F7Params f7Params = parseF7Params(json != null ? json : ControlParamsSettingUtil.getParamJson(id, ParamTreeTypeEnum.BGM_MEMBER_F7.getCode()));
            return f7Params == null ? new F7Params() : f7Params;
        });
    }

    public static void clearF7ParamsByCache(long modelId) {
        // The long argument autoboxes to the same Long key that getF7Params uses.
        CACHE.remove(modelId);
    }
}
