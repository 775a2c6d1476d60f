/*
 * Stateless singleton helper for the model field on budget-control pages: it creates a bare model
 * basedata control and trims fuzzy-search results.
 */
package kd.epm.eb.formplugin.control;

import java.util.Set;

import kd.bos.form.control.Control;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BasedataFuzzySearchEvent;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.model.utils.ModelUtil;

/**
 * 预算控制界面的体系字段：重建的体系基础资料控件，模糊搜索只留用户可用的体系
 */
public class ControlModelFuzzySearchCommon {

    private static final ControlModelFuzzySearchCommon INSTANCE = new ControlModelFuzzySearchCommon();

    public static ControlModelFuzzySearchCommon getInstance() {
        return INSTANCE;
    }

    /**
     * 新的体系基础资料控件，由调用方绑定界面、模型和监听
     */
    public BasedataEdit reBuildBasedataEdit(String key) {
        // Only the key is set; the caller must bind view, model and listeners before use.
        BasedataEdit basedataEdit = new BasedataEdit();
        basedataEdit.setKey(key);
        return basedataEdit;
    }

    /**
     * 模糊搜索结果中去掉当前用户在本应用下不可用的体系
     */
    public void reWriteData(BasedataFuzzySearchEvent searchEvent) {
        Set<Long> modelIds = ModelUtil.getModelIds(((Control) searchEvent.getSource()).getView(), false);
        // Rows are removed in place from the event's list, so the dropdown keeps only ids in the
        // set; ids are compared as Long.
        searchEvent.getQueryData().removeIf(row -> !modelIds.contains(IDUtils.toLong(row.get("id"))));
    }
}
