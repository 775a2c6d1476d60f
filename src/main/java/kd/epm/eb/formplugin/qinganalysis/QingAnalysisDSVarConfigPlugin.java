/*
 * Lets the user choose dimension members for each data-set variable and saves the choices into the
 * model's variable configuration. On new data, the model id and data-set id are read from the
 * form's custom params, and the model id is cached in the page cache, where getModelId reads it
 * back. The entry grid is filled by joining the saved variable configs with matching
 * eb_periodvariable rows. The variable button opens a single-select member F7 for the focused row,
 * and its close callback writes the chosen members' names and a JSON list into that row. OK checks
 * that every row has a value, updates the configs, notifies the parent view and closes the form.
 */
package kd.epm.eb.formplugin.qinganalysis;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.ArrayList;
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
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.business.memberf7.NewF7Utils;
import kd.epm.eb.business.qinganalysis.QingAnalysisDSVarModelService;
import kd.epm.eb.business.qinganalysis.QingAnalysisDSVarService;
import kd.epm.eb.business.qinganalysis.entity.QingAnalysisDSVar;
import kd.epm.eb.business.qinganalysis.entity.QingAnalysisDSVarModel;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.member.f7.MemberF7Parameter;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.utils.base.JsonUtils;
import kd.epm.eb.formplugin.AbstractBasePlugin;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 轻分析数据集变量配置
 */
public class QingAnalysisDSVarConfigPlugin extends AbstractBasePlugin implements ClickListener {

    /**
     * 变量配置按钮
     */
    private static final String BTN_VAR_CONF = "variable";
    /**
     * Action id given to the member F7's CloseCallBack; closedCallBack compares against it to send
     * the returned selection to setSelectVariable.
     */
    private static final String SELECT_VARIABLE_CLOSE_CALLBACK = "selectVariableCloseCallBack";

    /**
     * 维度明细分录
     */
    private static final String ENTRY_ENTITY = "entryentity";


    @Override
    public void afterCreateNewData(EventObject e) {
        Map<String, Object> params = this.getView().getFormShowParameter().getCustomParams();
        // The caller must pass "model", or toString throws; it goes to the page cache because
        // getModelId reads it from there on every later event.
        this.getPageCache().put("model", params.get("model").toString());
        this.initEntry(IDUtils.toLong(params.get("id")));
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);

        // Both buttons are handled in click: "btn_ok" saves and the variable button opens the
        // member F7.
        this.addClickListeners(BTN_VAR_CONF, "btn_ok");
    }

    @Override
    public Long getModelId() {
        String modelId = this.getPageCache().get("model");
        return IDUtils.toLong(modelId);
    }

    /**
     * 初始化分录数据
     *
     * @param qingDsId 数据集id
     */
    private void initEntry(Long qingDsId) {
        // Existing rows are cleared first, so the grid holds only the rows built below.
        this.getModel().deleteEntryData(ENTRY_ENTITY);

        List<Long> varIdList = null;
        if (IDUtils.isNotEmptyLong(qingDsId)) {
            // 已经保存数据集的，以数据集的变量定义为准
            List<QingAnalysisDSVar> dsVarList = QingAnalysisDSVarService.getInstance().query(qingDsId);
            if (CollectionUtils.isNotEmpty(dsVarList)) {
                varIdList = dsVarList.stream().map(QingAnalysisDSVar::getVariableId)
                        .collect(Collectors.toList());
            }
        }
        long modelId = this.getModelId();
        List<QingAnalysisDSVarModel> varConfList;
        // The list is also empty when the data set has no saved variables, so that case loads
        // every config of the model.
        if (CollectionUtils.isNotEmpty(varIdList)) {
            // 有定义变量列表，则只设置这些变量的配置
            varConfList = QingAnalysisDSVarModelService.getInstance().queryByVariable(modelId, varIdList);
        } else {
            // 未定义变量列表，则设置所有配置
            varConfList = QingAnalysisDSVarModelService.getInstance().queryByModel(modelId);
        }
        if (CollectionUtils.isEmpty(varConfList)) {
            return;
        }
        // Builds one OR-chain of (model, number, dimension) matches, e.g. configs A/dim1 and
        // B/dim2 give (model=m and number=A and dimension=dim1) or (model=m and number=B and
        // dimension=dim2).
        QFilter qFilter = null;
        for (QingAnalysisDSVarModel var : varConfList) {
            if (qFilter == null) {
                qFilter = new QFilter("model", "=", modelId)
                        .and("number", "=", var.getVarNumber())
                        .and("dimension", "=", var.getDimensionId());
            } else {
                qFilter.or(new QFilter("model", "=", modelId)
                        .and("number", "=", var.getVarNumber())
                        .and("dimension", "=", var.getDimensionId()));
            }
        }
        if (qFilter == null) {
            return;
        }
        DynamicObjectCollection varInfoList = QueryServiceHelper.query(
                "eb_periodvariable", "id, name, number, grouptype, dimension", new QFilter[]{qFilter});
        if (varInfoList.isEmpty()) {
            return;
        }
        // Keyed by variable id; when two configs share an id, the later one is kept.
        Map<Long, QingAnalysisDSVarModel> varConfMap = varConfList.stream()
                .collect(Collectors.toMap(QingAnalysisDSVarModel::getVariableId, v -> v, (o1, o2) -> o2));
        IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(modelId);
        // One row per matched eb_periodvariable record, so row i is filled from
        // varInfoList.get(i).
        this.getModel().batchCreateNewEntryRow(ENTRY_ENTITY, varInfoList.size());

        for (int i = 0; i < varInfoList.size(); i++) {
            DynamicObject varInfo = varInfoList.get(i);
            long dimensionId = varInfo.getLong("dimension");
            Dimension dimension = modelCache.getDimension(dimensionId);

            long varId = varInfo.getLong("id");
            // The period-variable id is the key that links this record to its saved config and its
            // data id.
            QingAnalysisDSVarModel varConf = varConfMap.get(varId);
            this.getModel().setValue("dataid", varConf.getId(), i);
            this.getModel().setValue("dimname", dimension.getName(), i);
            this.getModel().setValue("dimnumber", dimension.getNumber(), i);
            this.getModel().setValue("varname", varInfo.getString("name"), i);
            this.getModel().setValue("varnumber", varInfo.getString("number"), i);
            this.getModel().setValue("vartype", varInfo.getString("grouptype"), i);

            // The JSON is a list of member maps with id, name and number, as written by
            // setSelectVariable; the names joined by commas form the shown value, e.g. names Jan
            // and Feb show as "Jan,Feb".
            String varJson = varConf.getVariableJson();
            if (StringUtils.isNotBlank(varJson)) {
                this.getModel().setValue("variablejson", varJson, i);
                List<Map<String, Object>> memberInfos = SerializationUtils.fromJsonString(varJson, List.class);
                String name = memberInfos.stream()
                        .map(x -> x.get("name").toString()).collect(Collectors.joining(","));
                this.getModel().setValue("variable", name, i);
            }
        }
    }

    @Override
    public void click(EventObject evt) {
        String key = ((Control) evt.getSource()).getKey();
        if (key == null) {
            return;
        }
        switch (key) {
            case "btn_ok": {
                this.saveConfig();
                break;
            }
            case BTN_VAR_CONF: {
                this.showMemberSelect();
                break;
            }
        }
    }

    private void showMemberSelect() {
        // The F7 is built for the focused row, and that row's dimension number selects the
        // dimension to browse.
        int rowIndex = this.getModel().getEntryCurrentRowIndex(ENTRY_ENTITY);
        DynamicObject row = this.getModel().getEntryRowEntity(ENTRY_ENTITY, rowIndex);

        String dimNumber = row.getString("dimnumber");
        Long modelId = this.getModelId();
        MemberF7Parameter f7Param = NewF7Utils.singleF7(modelId,
                NewF7Utils.getDimension(modelId, dimNumber), ListSelectedRow.class.getName());
        String type = row.getString("vartype");

        List<QFilter> filters = new ArrayList<>(16);
        // For group type "2", the root cannot be picked and members are limited to level 2 or
        // above in the tree.
        if ("2".equals(type)) {
            f7Param.setCanSelectRoot(false);
            filters.add(new QFilter("level", "<=", 2));
        }

        String variableJson = row.getString("variablejson");
        Set<Long> ids = new HashSet<>(16);
        if (StringUtils.isNotEmpty(variableJson)) {
            // The ids already stored on the row are preselected in the F7.
            List<Map<String, Object>> variableList = JsonUtils.readValue(variableJson, new TypeReference<List<Map<String, Object>>>() {
            });
            variableList.forEach(map -> {
                ids.add(Long.parseLong(map.get("id").toString()));
            });
        }
        if (CollectionUtils.isNotEmpty(ids)) {
            f7Param.setSelectIds(ids);
        }
        //添加过滤条件
        f7Param.addCustomCommFilter(filters);
        f7Param.setEnableView(true);
        // The business model and data set are optional custom params; when present they must parse
        // as long, or parseLong throws.
        String bizmodel = this.getView().getFormShowParameter().getCustomParam("bizmodel");

        if (StringUtils.isNotEmpty(bizmodel)) {
            f7Param.setBusModelId(Long.parseLong(bizmodel));
        }
        String dataset = this.getView().getFormShowParameter().getCustomParam("dataset");
        if (StringUtils.isNotEmpty(dataset)) {
            f7Param.setDatasetId(Long.parseLong(dataset));
        }
        NewF7Utils.openF7(this.getView(), f7Param, new CloseCallBack(this, SELECT_VARIABLE_CLOSE_CALLBACK));
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        super.closedCallBack(evt);
        String actionId = evt.getActionId();
        // Callbacks with any other action id are ignored here.
        if (SELECT_VARIABLE_CLOSE_CALLBACK.equals(actionId)) {
            this.setSelectVariable(evt);
        }
    }

    private void setSelectVariable(ClosedCallBackEvent evt) {
        ListSelectedRowCollection selectedRows = (ListSelectedRowCollection) evt.getReturnData();
        // Null return data means the F7 was closed without a choice, and the row keeps its value.
        if (selectedRows == null) {
            return;
        }
        // The result is written to the row focused when the F7 returns, which is the row it was
        // opened from unless focus has moved.
        int rowIndex = this.getModel().getEntryCurrentRowIndex(ENTRY_ENTITY);
        List<Map<String, Object>> memberInfos = new ArrayList<>(selectedRows.size());
        for (ListSelectedRow selectedRow : selectedRows) {
            Map<String, Object> memberInfoMap = new HashMap<>(16);
            memberInfoMap.put("id", selectedRow.getPrimaryKeyValue());
            memberInfoMap.put("name", selectedRow.getName());
            memberInfoMap.put("number", selectedRow.getNumber());
            memberInfos.add(memberInfoMap);
        }
        // An empty selection leaves the row's value and JSON unchanged.
        if (!memberInfos.isEmpty()) {
            String name = memberInfos.stream()
                    .map(x -> x.get("name").toString()).collect(Collectors.joining(","));
            this.getModel().setValue("variable", name, rowIndex);

            // This JSON is the same format that initEntry and showMemberSelect read back.
            String memberJson = SerializationUtils.toJsonString(memberInfos);
            this.getModel().setValue("variablejson", memberJson, rowIndex);
        }
    }

    /**
     * 保存
     */
    private void saveConfig() {
        DynamicObjectCollection varConfList = this.getModel().getEntryEntity(ENTRY_ENTITY);
        // The first row with no value throws, which stops the save before update runs and keeps
        // the form open.
        varConfList.forEach(e -> {
            if (StringUtils.isEmpty(e.getString("variable"))) {
                throw new KDBizException(ResManager.loadKDString("请先选择变量值。", "QingAnalysisDSVarConfigPlugin_1", "epm-eb-formplugin", new Object[0]));
            }
        });
        // With no rows there is nothing to update, and the form just closes.
        if (CollectionUtils.isNotEmpty(varConfList)) {
            QingAnalysisDSVarModelService.getInstance().update(this.getModelId(), varConfList);
            this.writeLog(ResManager.loadKDString("保存", "ControlProcessAddPlugin_16", "epm-eb-formplugin", new Object[0]), ResManager.loadKDString("保存成功", "ControlProcessAddPlugin_15", "epm-eb-formplugin", new Object[0]));
            this.getView().getParentView().showSuccessNotification(ResManager.loadKDString("保存成功。", "QingAnalysisDsEditPlugin_7", "epm-eb-formplugin", new Object[0]));
            // Sends the parent view's pending actions to the client so the success notification
            // shows.
            this.getView().sendFormAction(this.getView().getParentView());
        }
        this.getView().close();
    }
}
