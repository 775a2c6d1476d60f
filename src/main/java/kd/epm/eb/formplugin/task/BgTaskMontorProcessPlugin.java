/*
 * Fills a list form's entry grid with task-process rows, then lets the user export the grid or
 * send reminders to the executors of selected rows. When new data is created, the form's custom
 * parameters supply a JSON filter, a model id and a business model id. Matching task processes are
 * fetched and narrowed by status against the current date. The user, template and organization
 * names they reference are then loaded in bulk before rows are added. Loading, reminding and
 * exporting all work on the same "entryentity" grid, so the later actions see the rows that
 * loading produced.
 */
package kd.epm.eb.formplugin.task;

import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.business.utils.ImportAndExportUtil;
import kd.epm.eb.common.applybill.Count;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.formplugin.AbstractListPlugin;
import kd.epm.eb.formplugin.task.process.TaskProcessUtil;
import kd.epm.eb.formplugin.task.process.pojo.TaskPackage;
import kd.epm.eb.formplugin.task.process.pojo.TaskProcess;
import kd.epm.eb.formplugin.task.process.pojo.TaskProcessFilterInfo;

/**
 * This class is used for monitoring the process of business tasks
 */
public class BgTaskMontorProcessPlugin extends AbstractListPlugin implements HyperLinkClickListener {

	/**
	 * Key of the entry grid that loading fills, reminding reads and exporting writes out.
	 */
	private static final String entryKey = "entryentity";

	@Override
	public void initialize() {
		super.initialize();
		// Registers this plugin as the grid's hyperlink listener, though hyperLinkClick below
		// ignores the event.
		EntryGrid entryGrid = this.getControl(entryKey);
		entryGrid.addHyperClickListener(this);
	}

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// Clicks on "remind" are handled in click; the "exportdata" item of the "advcontoolbarap"
		// toolbar is handled in itemClick.
		this.addClickListeners(new String[]{"remind"});
		this.addItemClickListeners(new String[]{"advcontoolbarap"});
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		loadEntryData();
	}

	/**
	 * Adds no rows when no filter parameter was passed or no process matches the target status;
	 * names are resolved through three bulk queries rather than one per row.
	 */
	private void loadEntryData() {
		TaskProcessFilterInfo taskProcessFilter = getTaskProcessFilter();
		if (taskProcessFilter == null) {
			return;
		}
		Long modelId = getModelId();
		Long bizModelId = getBizModelId();
		Map<Long, TaskPackage> taskPackage = TaskProcessUtil.getSelTaskPackage(taskProcessFilter.getTaskPackageIds());
		List<TaskProcess> taskProcessInfo = TaskProcessUtil.getRefTaskProcessInfoByPackage(taskPackage, modelId, bizModelId,
				taskProcessFilter, true, true);


		// The current date is taken once, so every process's status is judged against the same
		// moment.
		Date nowDate = TaskProcessUtil.getNowDate();
		List<TaskProcess> taskProcessList = taskProcessInfo.stream().filter(f -> TaskProcessUtil.checkMatchStatus(f, nowDate, taskProcessFilter.getTargetStatus())).collect(Collectors.toList());
		if (taskProcessList.isEmpty()) {
			return;
		}

		Set<Long> refUserIds = new HashSet<>(16);
		Map<Long, String> refOrgInfo = new HashMap<>(16);
		Map<Long, String> refTempInfo = new HashMap<>(16);
		// Each map starts with the id mapped to null; the queries below overwrite these with
		// names, and an id with no record stays null and leaves its cell empty.
		taskProcessList.forEach(e ->{
			refOrgInfo.put(e.getOrgId(), null);
			if (e.getExecUsersId() != null) {
				refUserIds.addAll(e.getExecUsersId());
			}
			if (e.getWatchUsersId() != null) {
				refUserIds.addAll(e.getWatchUsersId());
			}
			refTempInfo.put(e.getTempId(), null);
		});

		// Cached user records are shared by the executors and watchers columns filled through
		// fillMultiBaseData.
		Map<Object, DynamicObject> refUserInfo = BusinessDataServiceHelper.loadFromCache("bos_user", "id,number,name", new QFilter("id","in", refUserIds).toArray());
		QueryServiceHelper.query("eb_templateentity", "id,name", new QFilter("id", "in", refTempInfo.keySet()).toArray())
				.forEach(obj -> refTempInfo.put(obj.getLong("id"), obj.getString("name")));
		QueryServiceHelper.query(SysDimensionEnum.Entity.getMemberTreemodel(), "id,name", new QFilter("id", "in", refOrgInfo.keySet()).toArray())
				.forEach(obj -> refOrgInfo.put(obj.getLong("id"), obj.getString("name")));

		DynamicObjectCollection entryRows = this.getModel().getEntryEntity(entryKey);
		// Count is incremented for every process, including those past the cap, so afterwards it
		// holds the full match count; for example, 200005 matches add 200000 rows and leave count
		// at 200005.
		Count count = new Count(0);
		taskProcessList.forEach(tp ->{
			if (count.getCount() < 200000) {
				DynamicObject newRow = entryRows.addNew();
				newRow.set("tasklistname", tp.getTaskInfo().getTaskPackage().getName());
				newRow.set("taskname", tp.getTaskInfo().getName());
				newRow.set("orgname", refOrgInfo.get(tp.getOrgId()));
				newRow.set("templatename", refTempInfo.get(tp.getTempId()));
				newRow.set("state", tp.getStatus());

				TaskProcessUtil.fillMultiBaseData(newRow, "executors", tp.getExecUsersId(), refUserInfo);
				TaskProcessUtil.fillMultiBaseData(newRow, "watchers", tp.getWatchUsersId(), refUserInfo);
			}
			count.addOne();
		});

		// Exactly 200000 matches show every row with no tip; only a larger total triggers the
		// truncation notice.
		if (count.getCount() > 200000) {
			this.getView().showTipNotification(ResManager.loadKDString("行数据量过大，仅展示200000行","BgTaskMontorProcessPlugin_1", "epm-eb-formplugin",new Object[0]));
		}
	}

	@Override
	public void itemClick(ItemClickEvent evt) {
		super.itemClick(evt);
		String itemKey = evt.getItemKey();
		if ("exportdata".equals(itemKey)) {
			exportRowData();
		}
	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);
		String key = ((Control)evt.getSource()).getKey();
		if ("remind".equals(key)) {
			remindUser();
		}
	}

	@Override
	public void hyperLinkClick(HyperLinkClickEvent event) {

	}

	private void exportRowData() {
		// Exports the grid's rows under the form's display name.
		ImportAndExportUtil.exportEntryData(this.getView().getFormShowParameter().getFormName(), "entryentity", this.getView());
	}

	/**
	 * Gathers distinct executor ids from the selected rows' "fbasedataid_id" values, leaving
	 * watchers out, and passes them to openMessageAndSet. Warns and stops when no row is selected
	 * or the selected rows have no executors.
	 */
	private void remindUser() {
		EntryGrid entryGrid = this.getControl("entryentity");
		int[] selectRows = entryGrid.getSelectRows();
		if (selectRows.length == 0) {
			this.getView().showTipNotification(ResManager.loadKDString("请先选择操作的行", "BgTaskMontorProcessPlugin_2", "epm-eb-formplugin", new Object[0]));
			return;
		}
		DynamicObjectCollection entryRows = this.getModel().getEntryEntity(entryKey);
		Set<Long> refUserIds = new HashSet<>(16);
		for (int index : selectRows) {
			DynamicObject row = entryRows.get(index);
			DynamicObjectCollection executors = row.getDynamicObjectCollection("executors");
			if (executors != null) {
				executors.forEach(u -> refUserIds.add(u.getLong("fbasedataid_id")));
			}
		}
		if (refUserIds.isEmpty()) {
			this.getView().showTipNotification(ResManager.loadKDString("当前选择的行的执人为空", "BgTaskMontorProcessPlugin_3", "epm-eb-formplugin", new Object[0]));
			return;
		}
		TaskProcessUtil.openMessageAndSet(refUserIds, this.getView());
	}

	/**
	 * An absent or empty "taskProcessFilter" parameter yields null, which makes loading add no
	 * rows; otherwise the JSON is deserialized into TaskProcessFilterInfo.
	 */
	private TaskProcessFilterInfo getTaskProcessFilter() {
		String paramStr = (String)this.getFormCustomParam("taskProcessFilter");
		if (notEmpty(paramStr)) {
			return SerializationUtils.fromJsonString(paramStr, TaskProcessFilterInfo.class);
		} else {
			return null;
		}
	}

	@Override
	public Long getModelId() {
		String idStr = (String)this.getFormCustomParam("modelId");
		if (isEmpty(idStr)) {
			return 0L;
		} else {
			return Long.valueOf(idStr);
		}
	}

	/**
	 * Reads "bizModelId" the same way as getModelId, with 0 when it is absent or empty.
	 */
	public Long getBizModelId() {
		String idStr = (String)this.getFormCustomParam("bizModelId");
		if (isEmpty(idStr)) {
			return 0L;
		} else {
			return Long.valueOf(idStr);
		}
	}

}
