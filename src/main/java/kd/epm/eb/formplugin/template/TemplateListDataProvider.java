/*
 * Supplies the template list's data and always narrows the query to the model the owning list
 * plugin reports through getModelId().
 */
package kd.epm.eb.formplugin.template;

import java.util.ArrayList;
import java.util.List;

import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;

/**
 * 模板列表的数据提供者：只列出列表所在体系（插件的 getModelId()）的模板
 */
public class TemplateListDataProvider extends ListDataProvider {

    /**
     * Read on each filter call, so the model id is taken when the query is built rather than when
     * the provider is made.
     */
    private final TemplateListPlugin plugin;

    public TemplateListDataProvider(TemplateListPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void setQFilters(List<QFilter> qFilters) {
        // Works on a copy, so the caller's list is never changed, and a null list becomes an empty
        // one.
        List<QFilter> filters = qFilters == null ? new ArrayList<>(1) : new ArrayList<>(qFilters);
        // Added after any incoming filters, so the model limit applies on every query, even an
        // unfiltered one.
        filters.add(new QFilter("model", "=", plugin.getModelId()));
        super.setQFilters(filters);
    }
}
