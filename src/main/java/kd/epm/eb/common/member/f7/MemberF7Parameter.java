/*
 * Builds the parameter map passed to the member selection form. The constructor puts the model,
 * dimension, member entity and multi-select flag, and each setter writes one more named key. The
 * map keeps insertion order, a repeated key overwrites its earlier value in place, and getParams
 * exposes the live map.
 */
package kd.epm.eb.common.member.f7;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.orm.query.QFilter;

/**
 * 成员F7参数：打开成员选择界面时作为表单参数传入
 */
public class MemberF7Parameter implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Values put here are serialized along with this object, so each one must itself be
     * serializable.
     */
    private final Map<String, Object> params = new LinkedHashMap<>(16);

    public MemberF7Parameter(Long modelId, Long dimensionId, String dimensionNumber, String memberModel, boolean multiSelect) {
        params.put("modelId", modelId);
        params.put("dimensionId", dimensionId);
        params.put("dimensionNumber", dimensionNumber);
        params.put("memberModel", memberModel);
        params.put("multiSelect", multiSelect);
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public Long getModelId() {
        // Returns whatever is stored under the key, cast to Long; a non-Long value there would
        // throw ClassCastException.
        return (Long) params.get("modelId");
    }

    public Long getDimensionId() {
        return (Long) params.get("dimensionId");
    }

    public void setReturnClassName(String returnClassName) {
        params.put("returnClassName", returnClassName);
    }

    public void setMultiSelect(boolean multiSelect) {
        params.put("multiSelect", multiSelect);
    }

    public void setOnlySelLeaf(boolean onlySelLeaf) {
        params.put("onlySelLeaf", onlySelLeaf);
    }

    public void setCanSelectRoot(boolean canSelectRoot) {
        params.put("canSelectRoot", canSelectRoot);
    }

    public void setCutTree(boolean cutTree) {
        params.put("cutTree", cutTree);
    }

    public void setEnableView(boolean enableView) {
        params.put("enableView", enableView);
    }

    public void setShowVariable(boolean showVariable) {
        params.put("showVariable", showVariable);
    }

    public void setVerifyPermission(boolean verifyPermission) {
        params.put("verifyPermission", verifyPermission);
    }

    public void setReturnAllData(boolean returnAllData) {
        params.put("returnAllData", returnAllData);
    }

    public void setShowCustomProperty(boolean showCustomProperty) {
        params.put("showCustomProperty", showCustomProperty);
    }

    public void setShowCustomPropertyColumn(boolean showCustomPropertyColumn) {
        params.put("showCustomPropertyColumn", showCustomPropertyColumn);
    }

    public void setBusModelId(Long busModelId) {
        params.put("busModelId", busModelId);
    }

    public void setDatasetId(Long datasetId) {
        params.put("datasetId", datasetId);
    }

    public void setViewId(Long viewId) {
        params.put("viewId", viewId);
    }

    /**
     * 已选成员
     */
    public void setSelectIds(Set<Long> selectIds) {
        // Both overloads write the same "selectIds" key, so the last call decides whether the form
        // gets a plain id set or an id-to-range map.
        params.put("selectIds", selectIds);
    }

    /**
     * 已选成员及其范围
     */
    public void setSelectIds(Map<Long, Integer> selectIds) {
        params.put("selectIds", selectIds);
    }

    public void addCustomFilter(List<QFilter> filters) {
        // Each call replaces the list stored by an earlier call instead of adding to it.
        params.put("customFilter", filters);
    }

    public void addCustomCommFilter(List<QFilter> filters) {
        params.put("customCommFilter", filters);
    }
}
