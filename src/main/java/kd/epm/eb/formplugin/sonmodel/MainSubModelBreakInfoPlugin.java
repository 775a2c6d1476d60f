/*
 * Fills a read-only entry grid with members passed in through the form's custom parameters.
 * afterCreateNewData reads a serialized map of keys to id sets from refillBreakMember. It uses
 * isAccount to choose between showing a view column or a data set column, then turns each id set
 * into grid rows holding number, name, and the view or data set name. Account ids are looked up
 * directly in the account member tree. For other dimensions, the key "0" marks base member ids,
 * and any other key marks view member ids that are first resolved to their base members.
 */
package kd.epm.eb.formplugin.sonmodel;

import com.google.common.collect.Maps;

import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.formplugin.AbstractFormPlugin;

import org.apache.commons.collections4.CollectionUtils;

public class MainSubModelBreakInfoPlugin extends AbstractFormPlugin {

	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);

		// Account mode shows the data set column and hides the view column; every other mode does
		// the reverse, and this happens even when no rows follow.
		boolean isAccount = isAccount();

		if (isAccount) {
			getView().setVisible(false, "view");
			getView().setVisible(true, "dataset");
		} else {
			getView().setVisible(true, "view");
			getView().setVisible(false, "dataset");
		}

		Map<String, Set<Long>> breakMemberCompletionMap = getBreakMemberCompletionMap();

		// With no refillBreakMember parameter, or an empty map, nothing is queried and the grid
		// stays empty.
		if (breakMemberCompletionMap.size() == 0) {
			return;
		}
		Long baseViewId = getBaseViewId();

		String dimNumber = getDimNumber();

		String baseViewName = "";

		// The base view name is written only on rows built from key "0"; if the view record is not
		// found, that column stays an empty string.
		DynamicObject baseViewObj = QueryServiceHelper.queryOne("eb_dimensionview", "name", new QFilter[] { new QFilter("id", "=", baseViewId) });

		if (baseViewObj != null) {
			baseViewName = baseViewObj.getString("name");
		}

		String formId = isAccount ? "epm_accountmembertree" : "eb_viewmember";

		getModel().getDataEntity(true);

		// Rows are created between beginInit and endInit, and updateView at the end pushes the
		// finished entry to the client.
		getModel().beginInit();

		// Base member table used to turn ids into numbers and names: account tree in account mode,
		// entity tree when isEntity is set, user-defined tree otherwise.
		String baseFormId ;
		if(isAccount){
			baseFormId = "epm_accountmembertree";
		}else if(isEntity()){
			baseFormId = "epm_entitymembertree";
		}else{
			baseFormId = "epm_userdefinedmembertree";
		}

		for (Map.Entry<String, Set<Long>> entry : breakMemberCompletionMap.entrySet()) {

			Set<Long> value = entry.getValue();

			String key = entry.getKey();

			// An entry whose key equals the dimNumber parameter, ignoring case, adds no rows.
			if (key.equalsIgnoreCase(dimNumber)) {
				continue;
			}

			QFilter qFilter = new QFilter("id", "in", value);
			if (!isAccount) {
				if ("0".equals(key)) {
					DynamicObjectCollection query = QueryServiceHelper.query(baseFormId, "name, number", qFilter.toArray());

					if (CollectionUtils.isNotEmpty(query)) {

						for (DynamicObject dynamicObject : query) {
							int row = getModel().createNewEntryRow("entryentity");
							getModel().setValue("number", dynamicObject.getString("number"), row);
							getModel().setValue("name", dynamicObject.getString("name"), row);
							getModel().setValue("view", baseViewName, row);
						}
					}
				} else {
					// Ids under any key other than "0" are view member records; memberid points to
					// the base member, and view.name gives the view the record belongs to.
					DynamicObjectCollection query = QueryServiceHelper.query(formId, "memberid, view.name",
							qFilter.toArray());

					if (CollectionUtils.isNotEmpty(query)) {

						Set<Long> memberIds = new HashSet<>(16);

						for (DynamicObject dynamicObject : query) {
							memberIds.add(dynamicObject.getLong("memberid"));
						}

						qFilter = new QFilter("id", "in", memberIds);

						DynamicObjectCollection queryBase = QueryServiceHelper.query(baseFormId,
								"id, name, number", qFilter.toArray());

						// Base member id to {name, number}; index 1 is written as number and index
						// 0 as name below.
						Map<Long, String[]> memberIdNameAndNumberMap = new HashMap<>(16);

						for (DynamicObject dynamicObject : queryBase) {
							memberIdNameAndNumberMap.put(dynamicObject.getLong("id"),
									new String[] { dynamicObject.getString("name"), dynamicObject.getString("number") });
						}

						// One row per view member record, so a base member found in two views
						// yields two rows; when its base record is missing, the row carries only
						// the view name.
						for (DynamicObject dynamicObject : query) {

							int row = getModel().createNewEntryRow("entryentity");

							String[] nameAndNumberList = memberIdNameAndNumberMap.get(dynamicObject.getLong("memberid"));

							if (nameAndNumberList != null) {
								getModel().setValue("number", nameAndNumberList[1], row);

								getModel().setValue("name", nameAndNumberList[0], row);
							}

							getModel().setValue("view", dynamicObject.getString("view.name"), row);
						}
					}
				}
			} else {
				// In account mode every key, including "0", is queried directly in the account
				// member tree, and each row takes its data set name.
				DynamicObjectCollection query = QueryServiceHelper.query(formId, "name, number, dataset.name",
						qFilter.toArray());

				if (CollectionUtils.isNotEmpty(query)) {

					for (DynamicObject dynamicObject : query) {
						int row = getModel().createNewEntryRow("entryentity");
						getModel().setValue("number", dynamicObject.getString("number"), row);
						getModel().setValue("name", dynamicObject.getString("name"), row);
						getModel().setValue("dataset", dynamicObject.getString("dataset.name"), row);
					}
				}
			}
		}

		getModel().endInit();

		getView().updateView("entryentity");

	}
	private boolean isEntity() {

		// Any value whose text is not "true", ignoring case, counts as false.
		Object isEntity = getView().getFormShowParameter().getCustomParam("isEntity");

		if (isEntity == null) {
			return false;
		}

		return Boolean.parseBoolean(isEntity.toString());
	}

	private Long getBaseViewId() {
		return IDUtils.toLong(getView().getFormShowParameter().getCustomParam("baseViewId"));
	}

	private String getDimNumber() {
		return (String) getView().getFormShowParameter().getCustomParam("dimNumber");
	}

	@SuppressWarnings("unchecked")
	private Map<String, Set<Long>> getBreakMemberCompletionMap() {
		Object refillBreakMember = getView().getFormShowParameter().getCustomParam("refillBreakMember");

		if (refillBreakMember == null) {
			return Maps.newHashMap();
		}

		// The parameter holds a Base64 string of a serialized Map<String, Set<Long>>; the cast is
		// unchecked.
		return (Map<String, Set<Long>>) SerializationUtils.deSerializeFromBase64(refillBreakMember.toString());
	}

	private boolean isAccount() {

		// Same parsing as isEntity: a missing value or any text other than "true" gives false.
		Object isAccount = getView().getFormShowParameter().getCustomParam("isAccount");

		if (isAccount == null) {
			return false;
		}

		return Boolean.parseBoolean(isAccount.toString());
	}

	@Override
	public Long getModelId() {
		return IDUtils.toLong(getView().getFormShowParameter().getCustomParam("modelId"));
	}
}
