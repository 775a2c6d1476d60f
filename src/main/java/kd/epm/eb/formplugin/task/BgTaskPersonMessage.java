/*
 * Fills the form's entryentity grid with one row per user whose ids arrive Base64-serialized in
 * the executorIds show parameter, once new data is created. Users are loaded as bos_user records
 * with their department entries, and each user's department name and position are reduced to one
 * text value for that user's row.
 */
package kd.epm.eb.formplugin.task;

import java.util.EventObject;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.epm.eb.common.utils.StringUtils;

/**
 * This class is used to view personnel information
 */
public class BgTaskPersonMessage extends AbstractFormPlugin {
	
	@Override
    public void afterCreateNewData(EventObject e) {
		fillData();
    }
    
    
    private void fillData() {
    	FormShowParameter formShowParameter = this.getView().getFormShowParameter();
    	String executorIdsStr = (String) formShowParameter.getCustomParam("executorIds");
    	// With no parameter, the grid is left as it is.
    	if (StringUtils.isEmpty(executorIdsStr)) {
    		return;
    	}
    	Set<Long> executorIds = (Set<Long>) SerializationUtils.deSerializeFromBase64(executorIdsStr);
    	
    	DynamicObject[] query = BusinessDataServiceHelper.load("bos_user","id,entryentity.dpt,entryentity.position,entryentity.ispartjob", 
    			new QFilter[] { new QFilter("id","in",executorIds) });
    	// If no users match, this returns before the existing rows are cleared.
    	if (query==null || query.length<=0) {
    		return;
    	}
    	getModel().deleteEntryData("entryentity");
    	this.getModel().beginInit();
    	// Rows are created up front, so row i matches the i-th loaded user.
    	this.getModel().batchCreateNewEntryRow("entryentity", query.length);
    	int i = 0;
    	for(DynamicObject object:query) {
    		StringBuilder dpt = new StringBuilder();
    		StringBuilder position = new StringBuilder();
    		boolean ispartjob = false;
    		DynamicObjectCollection entryEntity = object.getDynamicObjectCollection("entryentity");
    		for(DynamicObject doc:entryEntity) {
    			// The first entry not marked part-time wins: entries A (part-time) and B (not)
    			// give B's department and position alone.
    			if (!doc.getBoolean("ispartjob")) {
    				ispartjob = true;
    				dpt.append(doc.getString("dpt.name"));
    				position.append(doc.getString("position"));
    				break;
    			}
    		}
    		// If every entry is part-time, all are joined with no separator, so X and Y give XY; a
    		// user with no entries gets empty values.
    		if (!ispartjob) {
    			for(DynamicObject doc:entryEntity) {
    				dpt.append(doc.getString("dpt.name"));
    				position.append(doc.getString("position"));
    			} 
    		}
    		this.getModel().setValue("username", object.getLong("id"), i);
    		this.getModel().setValue("position", position, i);
			this.getModel().setValue("dpt", dpt, i);
    		i++;
    	}
    	this.getModel().endInit();
    	this.getView().updateView("entryentity");
    	

    }
    
}
