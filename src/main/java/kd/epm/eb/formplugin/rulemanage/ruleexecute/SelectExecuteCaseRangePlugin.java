/*
 * Backs a selection list of execute case range records, limited in setFilter to the model and
 * business model passed in as form custom parameters. OK hands the first selected row's primary
 * key back to the parent form and closes it. Delete asks for confirmation, and the callback
 * removes that record from eb_executecaserange and then refreshes the list. A row hyperlink opens
 * a modal view of the focused row.
 */
package kd.epm.eb.formplugin.rulemanage.ruleexecute;

import java.util.EventObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.exception.KDBizException;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.events.SetFilterListener;
import kd.bos.list.BillList;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.epm.eb.formplugin.AbstractListPlugin;

public class SelectExecuteCaseRangePlugin extends AbstractListPlugin implements SetFilterListener {

	private static final String BTNDELETE = "btndelete";
	private static final String BTNOK = "btnok";

	@Override
	public void initialize() {
		super.initialize();
		BillList bl = this.getControl("billlistap");
		// Registering as filter listener is what makes setFilter run for billlistap.
		bl.addSetFilterListener(this);
		bl.addHyperClickListener(this);
		addClickListeners(new String[] { BTNDELETE , BTNOK});
	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);
		String key = ((Control)evt.getSource()).getKey();
		Object selectPrimaryKey = getSelectPrimaryKey();
		if (BTNOK.equals(key)){
			// With no row selected, OK raises a business error, so nothing is returned and the
			// form stays open.
			if (selectPrimaryKey == null) {
				throw new KDBizException(ResManager.loadKDString("请选择数据。", "DynamicEntryEntityPlugin_1", "epm-eb-formplugin"));
			}
			getView().returnDataToParent(selectPrimaryKey);
			getView().close();
		}else if (BTNDELETE.equals(key)){
			if (selectPrimaryKey == null) {
				return;
			}
			// The id "deletecaserange" is matched in confirmCallBack, which reads the selected key
			// again rather than receiving it.
			getView().showConfirm(ResManager.loadKDString("确认是否删除？", "bizRuleGroupListPlugin_5", "epm-eb-formplugin"),
					MessageBoxOptions.OKCancel, new ConfirmCallBackListener("deletecaserange", this));
		}
	}

	@Override
	public void confirmCallBack(MessageBoxClosedEvent event) {
		super.confirmCallBack(event);
		String callBackId = event.getCallBackId();
		// Only Yes deletes; any other result leaves the list unchanged.
		if("deletecaserange".equals(callBackId) && event.getResult().equals(MessageBoxResult.Yes)){
			Object selectPrimaryKey = getSelectPrimaryKey();
			QFilter qFilter = new QFilter("id", "=", selectPrimaryKey);
			DeleteServiceHelper.delete("eb_executecaserange", qFilter.toArray());
			BillList billList = getControl("billlistap");
			billList.clearSelection();
			billList.refresh();
		}
	}

	private Object getSelectPrimaryKey() {
		BillList billList = getControl("billlistap");
		ListSelectedRowCollection selectedRows = billList.getSelectedRows();
		if (selectedRows == null || selectedRows.isEmpty()) {
			return null;
		}
		// With several rows selected, only the first row's key is used, for both OK and delete.
		return selectedRows.get(0).getPrimaryKeyValue();
	}
	@Override
	public void setFilter(SetFilterEvent event) {
		QFilter qFilter = new QFilter("model", "=", getModelId());
		// The two conditions are joined with and, so a row must match both model and business
		// model.
		qFilter.and("businessmodel", "=", getBusinessModelId());
		event.getQFilters().add(qFilter);
	}
	@Override
	public void hyperLinkClick(HyperLinkClickEvent event) {
		super.hyperLinkClick(event);
		BillList bl=this.getControl("billlistap");
		Object focusRowPkId = bl.getFocusRowPkId();
		FormShowParameter param = new FormShowParameter();
		param.setFormId("eb_executecaserangeview");
		param.getOpenStyle().setShowType(ShowType.Modal);
		param.setCustomParam("pkid", focusRowPkId);
		this.getView().showForm(param);
	}
	private Object getBusinessModelId() {
		return this.getFormCustomParam("businessmodel");
	}
	@Override
	public Long getModelId() {
		// A "model" param that is not a Long makes this cast throw ClassCastException.
		return (Long) this.getFormCustomParam("model");
	}

}
