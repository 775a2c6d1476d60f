package kd.epm.eb.spread.baseplugin;

import kd.bos.form.IPageCache;
import kd.bos.form.PageCache;
import kd.epm.eb.spread.template.ITemplateModel;

/**
 * 报表处理插件基类：报表自己的页面缓存及所用的模板模型
 */
public abstract class AbstractReportPlugin {

    private final IPageCache pageCache = new PageCache();

    private final ITemplateModel templateModel = new ITemplateModel() {
        private Long modelId;

        @Override
        public Long getModelId() {
            return modelId;
        }

        @Override
        public void setModelId(Long modelId) {
            this.modelId = modelId;
        }
    };

    public IPageCache getPageCache() {
        return pageCache;
    }

    public ITemplateModel getTemplateModel() {
        return templateModel;
    }
}
