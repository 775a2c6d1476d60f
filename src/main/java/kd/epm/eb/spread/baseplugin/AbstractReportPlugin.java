package kd.epm.eb.spread.baseplugin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.enums.ProcessTypeEnum;
import kd.epm.eb.formplugin.AbstractFormPlugin;
import kd.epm.eb.spread.template.ITemplateModel;
import kd.epm.eb.spread.template.spreadmanager.IEbSpreadManager;

/**
 * 报表插件基类：打开的报表（表格管理器）、其模板，及报表流程、任务过程与体系缓存
 */
public abstract class AbstractReportPlugin extends AbstractFormPlugin {

    public abstract IEbSpreadManager getSpreadManager();

    public abstract ITemplateModel getTemplateModel();

    public ProcessTypeEnum getProcessType() {
        return getSpreadManager().getProcessType();
    }

    public Long getProcessId() {
        return getSpreadManager().getProcessId();
    }

    /**
     * 报表流程所属的任务过程，无则为空
     */
    public Long getTaskProcessId() {
        DynamicObject process = QueryServiceHelper.queryOne("eb_reportprocess", "taskprocess", new kd.bos.orm.query.QFilter("id", "=", getProcessId()).toArray());
        return process == null ? null : process.getLong("taskprocess");
    }

    public IModelCacheHelper getModelCacheHelper() {
        return ModelCacheContext.getOrCreate(getTemplateModel().getModelId());
    }
}
