/*
 * Mobile form plugin that, during initialization, looks up one warning report received by the
 * current user and passes its primary key to the form as a string custom parameter.
 */
package kd.epm.eb.formplugin.control.budgetwarnning;

import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class MobReportDetailExtPlugin extends AbstractMobFormPlugin {

    @Override
    public void initialize() {
    	super.initialize();
    	Long userId = Long.parseLong(RequestContext.get().getUserId());
    	// 取当前用户接收的一张预警单传给表单
    	QFilter qf = new QFilter("receiver", "=", userId);
    	// No sort order is given and at most one key is fetched, so which report comes back is not
    	// specified when several exist.
    	List<Object> pks = QueryServiceHelper.queryPrimaryKeys("bgc_warningreport", qf.toArray(), null, 1);
    	// If the user has no report, no parameter is set.
    	if(pks != null && !pks.isEmpty()){
    		getView().getFormShowParameter().setCustomParam("warningid", String.valueOf(pks.get(0)));
    	}
    }
	
}
