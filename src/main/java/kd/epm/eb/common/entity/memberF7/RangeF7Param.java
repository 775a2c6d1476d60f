/*
 * Mutable parameter bag for the range F7 member picker: business model and dataset ids, range
 * type, feature flags, permission settings, a close callback, preselected conditions and extra
 * filters. Fields start at Java defaults (0, false or null) until their setter runs, so readers
 * must treat 0 ids and null objects as unset.
 */
package kd.epm.eb.common.entity.memberF7;

import java.util.List;

import kd.bos.form.CloseCallBack;
import kd.bos.orm.query.QFilter;
import kd.epm.eb.common.dao.formula.MemberCondition;
import kd.epm.eb.common.enums.F7RangeTypeEnum;
import kd.epm.eb.common.permission.enums.DimMembPermType;

/**
 * 范围F7参数：选成员及范围的界面所需的业务模型、数据集、已选条件、权限等
 */
public class RangeF7Param {

    /**
     * 0 until setBizModelId is called.
     */
    private long bizModelId;
    /**
     * 0 until setDatasetId is called.
     */
    private long datasetId;
    private F7RangeTypeEnum rangeType;
    private boolean openProperty;
    private boolean enableView;
    private boolean needPermCheck;
    /**
     * Null unless setPermType was called.
     */
    private DimMembPermType permType;
    private boolean mustSelected;
    private CloseCallBack closeCallBack;
    /**
     * Held as passed, not copied, so later changes to the caller's list show here.
     */
    private List<MemberCondition> con_list;
    private List<QFilter> qFilters;

    public void setBizModelId(long bizModelId) {
        this.bizModelId = bizModelId;
    }

    public void setDatasetId(long datasetId) {
        this.datasetId = datasetId;
    }

    public void setRangeType(F7RangeTypeEnum rangeType) {
        this.rangeType = rangeType;
    }

    /**
     * 是否可按属性值选
     */
    public void setOpenProperty(boolean openProperty) {
        this.openProperty = openProperty;
    }

    public void setEnableView(boolean enableView) {
        this.enableView = enableView;
    }

    public void setNeedPermCheck(boolean needPermCheck) {
        this.needPermCheck = needPermCheck;
    }

    public void setPermType(DimMembPermType permType) {
        this.permType = permType;
    }

    /**
     * 是否必须选成员
     */
    public void setMustSelected(boolean mustSelected) {
        this.mustSelected = mustSelected;
    }

    public void setCloseCallBack(CloseCallBack closeCallBack) {
        this.closeCallBack = closeCallBack;
    }

    /**
     * 已选的成员条件
     */
    public void setCon_list(List<MemberCondition> con_list) {
        this.con_list = con_list;
    }

    public void setqFilters(List<QFilter> qFilters) {
        this.qFilters = qFilters;
    }

    /**
     * 0 when never set.
     */
    public long getBizModelId() {
        return bizModelId;
    }

    public long getDatasetId() {
        return datasetId;
    }

    /**
     * Null when never set.
     */
    public F7RangeTypeEnum getRangeType() {
        return rangeType;
    }

    public boolean isEnableView() {
        return enableView;
    }

    /**
     * False unless setNeedPermCheck(true) was called.
     */
    public boolean isNeedPermCheck() {
        return needPermCheck;
    }

    public DimMembPermType getPermType() {
        return permType;
    }

    public boolean isMustSelected() {
        return mustSelected;
    }

    /**
     * Null when no callback was set.
     */
    public CloseCallBack getCloseCallBack() {
        return closeCallBack;
    }

    /**
     * The same list object given to setCon_list, or null.
     */
    public List<MemberCondition> getCon_list() {
        return con_list;
    }
}
