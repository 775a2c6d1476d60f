/*
 * Shows a dialog grid of metrics, each with a decimal-places value, and returns the edited
 * settings to the parent view. On new data, loadData fills the grid from the "modelid" and
 * "metricdisplay" (JSON map of metric number to decimals) parameters. On confirm, loadDataFromUI
 * rebuilds that map from the grid, and it is sent back as JSON before the dialog closes.
 */
package kd.epm.eb.formplugin.template;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.control.Control;
import kd.bos.util.StringUtils;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.utils.MetricUtils;
import kd.epm.eb.formplugin.AbstractFormPlugin;

/**
 * 指标展示设置
 */
public class BgMetricDisplayPlugin extends AbstractFormPlugin {
    private static final String ENTRYENTITY = "entryentity";
    private static final String CTRLKEY_BD_METRIC = "bd_metric";
    private static final String CTRLKEY_DECIMALNUM = "decimalnum";

    @Override
    public void afterCreateNewData(EventObject e) {
        this.loadData();
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners("btn_confirm", "btn_cancel");
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        String clickKey = ((Control) evt.getSource()).getKey();
        // Only the confirm key has its own case; btn_cancel is registered but takes the default
        // branch, which does nothing.
        switch (clickKey) {
            case "btn_confirm":
                // 获选项：指标展示
                Map<String, Integer> data = this.loadDataFromUI();

                // 回传
                this.getView().returnDataToParent(SerializationUtils.toJsonString(data));
                this.getView().close();
                break;
            default:
                break;
        }
    }

    /**
     * 加载数据
     */
    private void loadData() {
        this.getModel().getEntryEntity(ENTRYENTITY);
        // Clearing the rows first keeps a reload from stacking rows on top of existing ones.
        this.getModel().deleteEntryData(ENTRYENTITY);

        Long modelid = IDUtils.toLong(this.getView().getFormShowParameter().getCustomParam("modelid"));
        String metricDisplayStr = (String) this.getView().getFormShowParameter().getCustomParam("metricdisplay");

        // If either parameter is missing, the grid stays empty, so confirming returns an empty
        // map.
        if (IDUtils.isNotNull(modelid) && StringUtils.isNotEmpty(metricDisplayStr)) {
            Map<String, Integer> metricDisplayMap = SerializationUtils.fromJsonString(metricDisplayStr, Map.class);
            DynamicObjectCollection metrics = MetricUtils.getMetricsByNumber(modelid, metricDisplayMap.keySet());
            if (metrics != null && metrics.size() > 0) {
                // Rows are created up front so the loop can write to them by index 0..size-1 in
                // lookup order.
                this.getModel().batchCreateNewEntryRow(ENTRYENTITY, metrics.size());
                this.getModel().beginInit();
                int i = 0;
                for (DynamicObject metric : metrics) {
                    this.getModel().setValue(CTRLKEY_BD_METRIC, metric.getLong("id"), i);
                    // Decimals are matched by metric number; map keys with no matching metric get
                    // no row and drop out of the returned map.
                    this.getModel().setValue(CTRLKEY_DECIMALNUM, metricDisplayMap.get(metric.getString("number")), i);
                    i++;
                }
                this.getModel().endInit();
                this.getView().updateView(ENTRYENTITY);
            }
        }
    }

    /**
     * 获取UI界面数据
     */
    private Map<String, Integer> loadDataFromUI() {
        Map<String, Integer> data = new HashMap<>(16);
        DynamicObjectCollection dynamicObjects = this.getModel().getEntryEntity(ENTRYENTITY);
        if (dynamicObjects != null) {
            for (DynamicObject dynamicObject : dynamicObjects) {
                // Keyed by metric number, so if two rows hold the same metric, the later row's
                // decimals win.
                data.put(dynamicObject.getDynamicObject(CTRLKEY_BD_METRIC).getString("number"), dynamicObject.getInt(CTRLKEY_DECIMALNUM));
            }
        }
        return data;
    }
}
