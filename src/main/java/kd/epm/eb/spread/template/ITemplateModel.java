package kd.epm.eb.spread.template;

import java.util.List;
import java.util.Map;

import kd.epm.eb.spread.template.pagedim.IPageDimensionEntry;

/**
 * 预算模板模型
 */
public interface ITemplateModel {

    Long getModelId();

    void setModelId(Long modelId);

    TemplateBaseInfo getTemplateBaseInfo();

    /**
     * 模板为维度指定的视图：维度编码 → 视图 id
     */
    Map<String, Long> getDimemsionViews();

    /**
     * 页面维度
     */
    List<IPageDimensionEntry> getPagemembentry();
}
