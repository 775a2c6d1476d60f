package kd.epm.eb.spread.baseplugin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.enums.ProcessTypeEnum;
import kd.epm.eb.formplugin.AbstractFormPlugin;
import kd.epm.eb.spread.template.ITemplateModel;
import kd.epm.eb.spread.template.afix.FixTemplateModel;
import kd.bos.form.IPageCache;
import kd.bos.form.PageCache;
import java.util.ArrayList;
import java.util.HashMap;
import kd.epm.eb.spread.template.spreadmanager.IEbSpreadManager;

/**
 * 报表插件基类：打开的报表（表格管理器）、其模板，及报表流程、任务过程与体系缓存
 */
public abstract class AbstractReportPlugin extends AbstractFormPlugin {

    private final IPageCache pageCache = new PageCache();
    private final ITemplateModel templateModel = new FixTemplateModel(null, null, new HashMap<>(), new ArrayList<>());

    /**
     * 打开的报表；未在表格中打开时为空
     */
    public IEbSpreadManager getSpreadManager() {
        return null;
    }

    public ITemplateModel getTemplateModel() {
        return templateModel;
    }

    /**
     * 报表自己的页面缓存（未挂在界面上时）
     */
    @Override
    public IPageCache getPageCache() {
        return getView() == null ? pageCache : super.getPageCache();
    }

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
