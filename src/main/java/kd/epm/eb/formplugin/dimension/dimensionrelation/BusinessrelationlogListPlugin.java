/*
 * Handles toolbar clicks on a list of business-relation log records. On the "download" item it
 * loads the focused record, writes its validset text to a JSON file and has the client download
 * that file.
 */
package kd.epm.eb.formplugin.dimension.dimensionrelation;

import java.util.Date;
import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.list.BillList;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.epm.eb.formplugin.AbstractFormPlugin;
import kd.epm.eb.formplugin.dataModelTrans.util.DataModelCommon;

import org.apache.commons.lang3.time.DateFormatUtils;

public class BusinessrelationlogListPlugin extends AbstractFormPlugin {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Registers the toolbar "toolbarap" so that its clicks reach itemClick below.
        addItemClickListeners("toolbarap");
    }





    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String key = evt.getItemKey();

        if("download".equals(key)){
            BillList list = this.getControl("billlistap");
            // The focused row's primary key is null when no row has focus, so the user gets a tip
            // instead of a failed load.
            Long pkId = (Long)list.getFocusRowPkId();
            if (pkId == null){
                getView().showTipNotification(ResManager.loadKDString("请选择一行数据", "BusinessModelListPlugin_2", "epm-eb-formplugin", new Object[0]));
                return;
            }
            DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(pkId,"eb_businessrelationlog");

            // The file name is "validset_" followed by today's date in yyyyMMdd form.
            String url = DataModelCommon.getInstance().downloadJsonFile(dynamicObject.getString("validset"),"validset_" + DateFormatUtils.format(new Date(),"yyyyMMdd"));
            IClientViewProxy service = this.getView().getService(IClientViewProxy.class);
            // Passing the returned URL to the client "download" action makes the browser fetch the
            // file.
            service.addAction("download", url);
        }
    }



}
