/*
 * A small dialog that picks a field type with a radio group and returns it to the caller under
 * "bpfieldtype". The radio group starts on the value the caller passed, and that value is also
 * kept in the page cache. OK returns the current radio value, while Cancel returns the cached
 * original, so the parent receives a value either way before the dialog closes.
 */
package kd.epm.eb.formplugin.qinganalysis;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.form.control.Control;
import kd.bos.form.control.events.ClickListener;
import kd.epm.eb.formplugin.AbstractBasePlugin;

public class QingAnalysisFieldTypePlugin extends AbstractBasePlugin implements ClickListener {
    /**
     * 单选按钮
     */
    private static final String RADIO_GROUP_FIELD = "radiogroupfield";


    @Override
    public void afterCreateNewData(EventObject e) {
        Map<String, Object> params = this.getView().getFormShowParameter().getCustomParams();
        // When the caller passes no type, "1" is preselected and cached.
        String bpFieldType = params.get("bpfieldtype") != null ? params.get("bpfieldtype").toString() : "1";
        this.getPageCache().put("bpfieldtype", bpFieldType);
        this.getModel().setValue(RADIO_GROUP_FIELD, bpFieldType);
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners("btn_ok", "btn_cancel");
    }

    @Override
    public void click(EventObject evt) {
        String key = ((Control) evt.getSource()).getKey();
        if (key == null) {
            return;
        }
        if ("btn_ok".equals(key) || "btn_cancel".equals(key)) {
            String bpFieldType;
            if ("btn_ok".equals(key)) {
                bpFieldType = this.getModel().getValue(RADIO_GROUP_FIELD).toString();
            } else {
                // Cancel returns the starting value from the page cache rather than any radio
                // change made since.
                bpFieldType = this.getPageCache().get("bpfieldtype");
            }
            Map<String, String> returnData = new HashMap<>(16);
            returnData.put("bpfieldtype", bpFieldType);
            this.getView().returnDataToParent(returnData);
            this.getView().close();
        }
    }
}
