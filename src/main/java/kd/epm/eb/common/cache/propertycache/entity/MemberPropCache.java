/*
 * Lazy lookup of custom property values for one model. The first public call runs load(), which
 * reads properties, their values and member assignments in three queries and resolves each value's
 * dimension through a model cache. Afterwards the maps are only read and never refreshed. Values
 * whose property or dimension is missing are dropped and can be found neither by id nor by key.
 */
package kd.epm.eb.common.cache.propertycache.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.entity.property.CustomPropertyValue;

/**
 * 体系的成员自定义属性：属性（eb_customproperty）、属性值（eb_custompropertyvalue）及成员所带的属性值（eb_memberpropvalue）
 */
public class MemberPropCache {
    private final Long modelId;
    /**
     * Set by load; each load builds a new model cache, separate from any the caller holds.
     */
    private IModelCacheHelper modelCache;
    private Map<Long, CustomPropertyValue> valuesById;
    /**
     * Keyed by dimension number!property number!value number.
     */
    private Map<String, CustomPropertyValue> valuesByKey;
    /**
     * Property value id to the ids of members carrying it, in query order, duplicates kept.
     */
    private Map<Long, List<Long>> memberIdsByValue;

    public MemberPropCache(Long modelId) {
        this.modelId = modelId;
    }

    /**
     * 按 维度编码!属性编码!属性值编码 取属性值
     */
    public CustomPropertyValue getPropertyValue(String key) {
        load();
        // E.g. dimension D1, property P1 and value V1 give the key D1!P1!V1; an unknown key gives
        // null.
        return valuesByKey.get(key);
    }

    public CustomPropertyValue getPropertyValue(Long id) {
        load();
        return valuesById.get(id);
    }

    /**
     * 维度中带该属性值的成员
     */
    public List<Member> getMembersByPropValues(Long dimensionId, Long propValueId) {
        load();
        List<Member> members = new ArrayList<>(16);
        // An unknown dimension gives an empty list.
        Dimension dimension = modelCache.getDimension(dimensionId);
        if (dimension == null) {
            return members;
        }
        // Members are looked up in the dimension's own tree, not a view; ids not found there are
        // skipped.
        for (Long memberId : memberIdsByValue.getOrDefault(propValueId, new ArrayList<>(0))) {
            Member member = dimension.getMember(memberId);
            if (member != null) {
                members.add(member);
            }
        }
        return members;
    }

    private void load() {
        // A non-null valuesById marks the cache as loaded.
        if (valuesById != null) {
            return;
        }
        // All three queries are limited to this model.
        QFilter[] filters = new QFilter("model", "=", modelId).toArray();
        modelCache = ModelCacheContext.getOrCreate(modelId);
        Map<Long, DynamicObject> props = new HashMap<>(16);
        // Properties kept by id so each value can reach its property's number and dimension.
        for (DynamicObject row : QueryServiceHelper.query("eb_customproperty", "id,number,dimension", filters)) {
            props.put(row.getLong("id"), row);
        }
        valuesById = new HashMap<>(16);
        valuesByKey = new HashMap<>(16);
        for (DynamicObject row : QueryServiceHelper.query("eb_custompropertyvalue", "id,number,property", filters)) {
            DynamicObject prop = props.get(row.getLong("property"));
            Dimension dimension = prop == null ? null : modelCache.getDimension(prop.getLong("dimension"));
            if (dimension != null) {
                // The value's long number is property number!value number.
                CustomPropertyValue value = new CustomPropertyValue(row.getLong("id"), prop.getString("number") + "!" + row.getString("number"));
                valuesById.put(value.getId(), value);
                valuesByKey.put(dimension.getNumber() + "!" + value.getLongNumber(), value);
            }
        }
        memberIdsByValue = new HashMap<>(16);
        for (DynamicObject row : QueryServiceHelper.query("eb_memberpropvalue", "memberid,propvalue", filters)) {
            // Groups member ids by property value id in one pass.
            memberIdsByValue.computeIfAbsent(row.getLong("propvalue"), k -> new ArrayList<>(16)).add(row.getLong("memberid"));
        }
    }
}
