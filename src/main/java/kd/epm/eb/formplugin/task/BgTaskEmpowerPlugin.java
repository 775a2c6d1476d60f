/*
 * Lets the user edit the receivers of one task package, whose id comes from the form's custom
 * parameter "taskPackageId". When the form opens, the package's saved receiver rows are copied
 * into the entry grid. Toolbar items open a multi-select list of users or user groups. That list
 * hides entries already in the grid, the current user and the model's permission entries of the
 * same type. The close callback adds the chosen records as new grid rows. OK replaces the
 * package's receiver collection with the grid rows, saves it, writes a log, returns true to the
 * parent view and closes the form.
 */
package kd.epm.eb.formplugin.task;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.epm.eb.common.templateperm.UserTypeEnum;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.formplugin.AbstractFormPlugin;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class BgTaskEmpowerPlugin extends AbstractFormPlugin {

	/**
	 * Only this key gets a click listener; the user and group buttons arrive through the toolbar's
	 * itemClick instead.
	 */
	private static final String BTN_OK = "btnok";

	private static final String SEL_USERGROUP = "btn_sel_usergroup";

	private static final String SEL_USER = "btn_sel_user";

	private static final String ENTRY_ENTITY = "entryentity";

	/**
	 * 注册监听
	 */
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		this.addClickListeners(BTN_OK);
		this.addItemClickListeners("advcontoolbarap");
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		// A new form starts from the receivers already stored on the package, so edits begin from
		// the current assignment.
		refreshEntryData();
	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);
		Control ctrl = (Control) evt.getSource();
		String key = ctrl.getKey();
		if (BTN_OK.equals(key)) {
            // 任务授权
			taskEmpower();
        }
	}

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String itemKey = evt.getItemKey();
        // Item keys are matched ignoring case, unlike the OK key in click.
        if (SEL_USERGROUP.equalsIgnoreCase(itemKey)) {
            // 选择用户组
            showUserOrGroupForm(UserTypeEnum.USERGROUP, "addBaseUserGroup");

        } else if (SEL_USER.equalsIgnoreCase(itemKey)) {
            // 选择用户
            showUserOrGroupForm(UserTypeEnum.USER, "addBaseUser");
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);
        String actionKey = event.getActionId();
        Object backData = event.getReturnData();
        // With no return data, no rows are added and the switch is not reached.
        if (backData == null)
            return;
        switch (actionKey) {
            case "addBaseUserGroup" :
            case "addBaseUser" :
                handleUserClosedCallBack(actionKey, backData);
                break;
            default :
                break;
        }
    }
    /**
     * Appends one grid row per selected primary key after the existing rows. The receiver type is
     * the user-group code for "addBaseUserGroup" and the user code otherwise. For example, with 3
     * existing rows and 2 selections, rows 3 and 4 receive selectIds 0 and 1.
     */
    private void handleUserClosedCallBack(String actionKey, Object backData) {
        ListSelectedRowCollection selectedRows = (ListSelectedRowCollection) backData;
        List<Object> selectIds = new ArrayList<>(16);
        selectedRows.forEach(row -> selectIds.add(row.getPrimaryKeyValue()));
        IDataModel dataModel = getModel();
        String userType = UserTypeEnum.USER.getCode();
        if ("addBaseUserGroup".equals(actionKey)) {
            userType = UserTypeEnum.USERGROUP.getCode();
        }
        int counts = dataModel.getEntryRowCount(ENTRY_ENTITY);
        // The loop assumes the new rows land at indexes counts to counts+n-1, directly after the
        // old ones.
        dataModel.batchCreateNewEntryRow(ENTRY_ENTITY, selectIds.size());
        for (int i = counts; i < counts + selectIds.size(); i++) {
            getModel().setValue("receivertype", userType, i);
            getModel().setValue("receiveruser", selectIds.get(i-counts), i);
        }
        dataModel.updateCache();
    }

    /**
	 * 任务授权
	 */
	private void taskEmpower() {
		Long selTaskPackageId = getSelTaskPackageId();
		// Loads only the receiver entry fields, which are all that the rewrite below touches.
		DynamicObject taskPackage = BusinessDataServiceHelper.loadSingle("eb_tasklist", "receiver.seq,receiver.receivertype,receiver.receiveruser",  new QFilter("id","=", selTaskPackageId).toArray());
		if (taskPackage == null){
			getView().showTipNotification(ResManager.loadKDString("将要授权的任务包不存在，已经被删除。",
					"BgTaskEmpowerPlugin_0", "epm-eb-formplugin",
					new Object[0]));
			return;
		}
		DynamicObjectCollection receiver = taskPackage.getDynamicObjectCollection("receiver");
		// Clearing first makes the saved list match the grid exactly, so rows deleted from the
		// grid are dropped from the package.
		receiver.clear();
		DynamicObjectCollection rowEntity = getModel().getEntryEntity(ENTRY_ENTITY);
		for (DynamicObject dynamicObject : rowEntity) {
			String receiverType = dynamicObject.getString("receivertype");
			Long receiverUser =dynamicObject.getLong("receiveruser.id");
			// Incomplete grid rows, missing either the type or the user, are left out of the save.
			if(StringUtils.isEmpty(receiverType) || IDUtils.isEmptyLong(receiverUser) ){
				continue;
			}
			DynamicObject receiverRow = receiver.addNew();
			// The stored seq is the grid row's seq minus one, so grid seq 1 is saved as 0.
			receiverRow.set("seq",dynamicObject.getInt("seq")-1);
			receiverRow.set("receivertype",receiverType );
			receiverRow.set("receiveruser",receiverUser );
		}
		SaveServiceHelper.save(new DynamicObject[]{taskPackage});
		writeLog(ResManager.loadKDString("任务授权",
						"BgTaskEmpowerPlugin_1", "epm-eb-formplugin",
						new Object[0]),
				ResManager.loadKDString("任务授权成功",
						"BgTaskEmpowerPlugin_2", "epm-eb-formplugin",
						new Object[0]));
		// Passing true tells the parent view that the save went through.
		this.getView().returnDataToParent(true);
		this.getView().close();
	}

	/**
	 * 刷新分录字段值
	 */
	private void refreshEntryData() {
		Long selTaskPackageId = getSelTaskPackageId();
		DynamicObject taskPackage = BusinessDataServiceHelper.loadSingle("eb_tasklist", "receiver.seq,receiver.receivertype,receiver.receiveruser",  new QFilter("id","=", selTaskPackageId).toArray());
		// The grid is emptied before the null check, so a missing package leaves an empty grid
		// instead of stale rows.
		getModel().deleteEntryData(ENTRY_ENTITY);
		if (taskPackage == null) {
			return;
		}
		DynamicObjectCollection receiver = taskPackage.getDynamicObjectCollection("receiver");
		if(CollectionUtils.isNotEmpty(receiver)){

			// Uses the indexes returned by the batch call to place each receiver, copying the type
			// code and the referenced user object.
			int[] index = getModel().batchCreateNewEntryRow(ENTRY_ENTITY, receiver.size());
			int i = 0;
			for (DynamicObject object : receiver) {
				getModel().setValue("receivertype",object.getString( "receivertype"),index[i]);
				getModel().setValue("receiveruser",object.getDynamicObject( "receiveruser"),index[i]);
				i++;
			}

		}
	}

    private void showUserOrGroupForm(UserTypeEnum entityType, String callBackKey) {
        // The enum's code serves as the list form id for the chosen entity.
        ListShowParameter listShowParameter = ShowFormHelper.createShowListForm(entityType.getCode(), true);
        addUserAndGroupFilter(entityType, listShowParameter);
        listShowParameter.setCloseCallBack(new CloseCallBack(this, callBackKey));
        getView().showForm(listShowParameter);
    }

    private void addUserAndGroupFilter(UserTypeEnum userType, ListShowParameter listShowParameter) {
        Set<Long> selectedIds = getSelectUserIds();
        // The current user's id is excluded, together with the receiver ids of every grid row
        // whatever their type.
        selectedIds.add(getUserId());
        QFilter filter = new QFilter("model", "=", getModelId());
        // Loads the permission records of the current model; each entry carries an etype and an
        // eusers reference.
        DynamicObject[] modelManagerList = BusinessDataServiceHelper.load("epm_modelperm", "model, modelpermentry, etype, eusers", filter.toArray());
        if (modelManagerList != null && modelManagerList.length > 0) {
            for (DynamicObject dynamicObject : modelManagerList) {
                DynamicObjectCollection modelpermentry = dynamicObject.getDynamicObjectCollection("modelpermentry");
                for (DynamicObject object : modelpermentry) {
                    String etype = object.getString("etype");
                    long userId = object.getLong("eusers.id");
                    // Only entries whose etype equals the code of the requested list type are
                    // excluded.
                    if (UserTypeEnum.USER == userType) {
                        if (UserTypeEnum.USER.getCode().equals(etype)) {
                            selectedIds.add(userId);
                        }
                    } else if (UserTypeEnum.USERGROUP == userType) {
                        if (UserTypeEnum.USERGROUP.getCode().equals(etype)) {
                            selectedIds.add(userId);
                        }
                    }
                }
            }
        }

        // With a non-empty set, a "not in" filter on id hides those records from the selection
        // list.
        if (!selectedIds.isEmpty()) {
            listShowParameter.getListFilterParameter().getQFilters().add(new QFilter("id", "not in", selectedIds));
        }
    }

    private Set<Long> getSelectUserIds() {
        // Reads the receiver user id of every grid row. An empty grid yields an empty mutable set,
        // so the caller can still add to it.
        DynamicObjectCollection entryEntity = getModel().getEntryEntity("entryentity");
        if (CollectionUtils.isNotEmpty(entryEntity)) {
            Set<Long> selectUserIds = new HashSet<>(entryEntity.size());
            for (DynamicObject object : entryEntity) {
                selectUserIds.add(object.getLong("receiveruser.id"));
            }
            return selectUserIds;
        }
        return new HashSet<>(0);
    }

	/**
	 * 获取任务包id
	 */
	private Long getSelTaskPackageId() {
		// The custom parameter is converted to a Long through IDUtils.toLong.
		return IDUtils.toLong(getFormCustomParam("taskPackageId"));
	}

}
