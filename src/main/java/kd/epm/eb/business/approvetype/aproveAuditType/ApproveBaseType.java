/*
 * Base for the audit-type handlers that ApproveTypeUtils.getApproveType creates for the approval
 * type edit form. Each subclass works on the shared view and data model. It shows its panels,
 * loads the range trees and turns checked nodes into AllocateRecord objects. It also keeps the
 * allocation detail entry in step with those records, compares them with the saved current-version
 * rows, and writes versioned entry rows and member quotes. Page cache values are stored as JSON
 * through putCache.
 */
package kd.epm.eb.business.approvetype.aproveAuditType;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.epm.eb.common.approveBill.Entity.AllocateRecord;
import kd.epm.eb.common.dao.memberQuote.MemberQuoteDao;
import kd.epm.eb.common.pojo.BasedataPojo;

/**
 * 审批方式：审批类型编辑界面中与审批方式相关的面板、树、分配明细的处理
 */
public abstract class ApproveBaseType {

    protected final IFormView view;
    protected final IDataModel model;

    protected ApproveBaseType(IFormView view, IDataModel model) {
        this.view = view;
        this.model = model;
    }

    /**
     * 把该审批方式要显示的面板、列从 unVisible 移到 visible
     */
    public abstract void setPanelVisible(List<String> unVisible, List<String> visible, Long bizModelId);

    /**
     * 加载业务模型下的审批范围树，并缓存根节点、明细节点总数及不可分配的节点
     */
    public abstract void loadTree(Long bizModelId);

    /**
     * Re-renders the trees with numbers or names. ApproveEntityType's loadTree shows numbers when
     * showtype is "1".
     */
    public abstract void updateTreeShowType(String showType);

    /**
     * 把已保存的分配记录显示到分配明细
     */
    public abstract void bindAllocateRecord(List<DynamicObject> rows, Long modelId);

    /**
     * 分配明细中的记录
     */
    public abstract AllocateRecord buildHasAllocateRecords(QFilter typeFilter);

    /**
     * 树上勾选的待分配记录，去掉已分配到其他启用的审批类型（typeFilter）中的；templateInfo 带出模板信息
     */
    public abstract AllocateRecord buildToAllocateRecordAndFilter(QFilter typeFilter, Map<Long, BasedataPojo> templateInfo);

    /**
     * 去掉分配明细中已有的记录
     */
    public abstract void removeHasAllocateRecords(AllocateRecord record);

    /**
     * Writes records as new detail entry rows, using templateInfo for template names and numbers.
     */
    public abstract void addToHasAllocateRecordEntry(AllocateRecord record, Map<Long, BasedataPojo> templateInfo, Long viewId);

    public boolean isRecordEmpty(AllocateRecord record) {
        // A null record and an empty record are both treated as empty.
        return record == null || record.isEmpty();
    }

    /**
     * 分配明细与当前版本的分配记录是否不同
     */
    public abstract boolean checkDetailDataChanged(List<DynamicObject> curVersionRows, AllocateRecord record);

    /**
     * 把分配记录按数据版本追加到审批类型的分录
     */
    public abstract void fillAllocateEntry(AllocateRecord record, DynamicObjectCollection entries, long dataVersion, String auditType);

    /**
     * 分配记录引用的维度成员
     */
    public abstract List<MemberQuoteDao> getMemberQuotes(DynamicObjectCollection rows, Long typeId, Long modelId);

    protected void putCache(String key, Object value) {
        // Values are stored as JSON text, so readers must parse them back, as ApproveEntityType
        // does with disableNodes.
        view.getPageCache().put(key, SerializationUtils.toJsonString(value));
    }
}
