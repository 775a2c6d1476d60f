/*
 * Builds the hidden-dimension (viewpoint) panel of a template partition setting form, where each
 * member may be a variable, and reads it back when saving. loadViewPointEntryVar lays out one F7
 * field per chosen viewpoint dimension and caches their descriptors. initDataViewpintVar fills
 * those fields and caches the current member under a sign key made of the member model, the
 * dimension sequence and "s". getControlViewpointVar supplies each field's text edit and
 * openSingleViewpointF7 opens the member picker. The two fillBack methods read the cached member
 * lists back by sign, reject dimensions without a complete member, and write entries and view ids
 * into the plugin's template model; all shared state lives in the plugin's page cache and template
 * model, as the class itself has no fields.
 */
package kd.epm.eb.formplugin.template;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.CloseCallBack;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.field.TextEdit;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.epm.eb.business.memberf7.NewF7Utils;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.member.f7.MemberF7Parameter;
import kd.epm.eb.common.utils.BgDimensionServiceHelper;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.spread.template.ITemplateModel;
import kd.epm.eb.spread.template.dimension.DefaultDimMember;
import kd.epm.eb.spread.template.dimension.DefaultDimension;
import kd.epm.eb.spread.template.dimension.IDimension;
import kd.epm.eb.spread.template.dimension.IDimensionMember;
import kd.epm.eb.spread.template.viewpointdim.DefaultViewPointDimensionEntry;
import kd.epm.eb.spread.template.viewpointdim.IViewPointDimensionEntry;
import kd.epm.eb.spread.utils.ReportVar.TemplateVarUtil;

import org.apache.commons.collections4.CollectionUtils;

public class BgTemplatePartitionSettingVarPlugin implements ClickListener {



    /**
     * Returns a new instance on every call; since there are no fields, instances are
     * interchangeable.
     */
    public static BgTemplatePartitionSettingVarPlugin getInstance() {
        return new BgTemplatePartitionSettingVarPlugin();
    }

    private BgTemplatePartitionSettingVarPlugin() {
    }



    public void initDataViewpintVar(Map<String, Map<String, String>> varNumberNameMap,
                                    BgTemplatePartitionSettingPlugin plugin,
                                    IDataModel dm, Set<String> dimNumbers) {
        // Only viewpoint entries whose dimension number is in dimNumbers are shown; others are
        // skipped. The model cache is needed only for the name fallback below.
        if (plugin.templateModel.getViewpointmembentry().size() > 0) {
            IModelCacheHelper modelCacheHelper = ModelCacheContext.getOrCreate(plugin.getModelId());
            int size = plugin.templateModel.getViewpointmembentry().size();
            for (int i = 0; i < size; i++) {
                String dimNumber = plugin.templateModel.getViewpointmembentry().get(i).getDimension().getNumber();
                if (!dimNumbers.contains(dimNumber)) {
                    continue;
                }
                IDimensionMember members = plugin.templateModel.getViewpointmembentry().get(i).getMember();
                // The cached value is a one-element list so that it has the same shape as the
                // member lists read back by hasNullDim and fillBack2TemplateModelPutViewPanelVar.
                List<Map<String, String>> list = new ArrayList<Map<String, String>>(16);
                Map<String, String> map = new HashMap<String, String>(8);
                String id = String.valueOf(members.getId());
                String number = String.valueOf(members.getNumber());
                String name = String.valueOf(members.getName());
                map.put("scope", String.valueOf(members.getScope()));
                map.put("number", number);

                // The id is resolved with the flag false and the name with true, so a variable
                // member gets its variable id and display name from varNumberNameMap.
                map.put("id", TemplateVarUtil.getVarNameID(false, dimNumber, number, id, varNumberNameMap));
                name = TemplateVarUtil.getVarNameID(true, dimNumber,number, name, varNumberNameMap);
                // If no usable name came back, the member's name is looked up in the model cache
                // by number.
                name = getUserDefinedIdField(modelCacheHelper,dimNumber, name,number);
                map.put("name", name);
                list.add(map);

                // The field key is the member tree model plus the dimension sequence plus "s",
                // e.g. model "M" with sequence 3 gives "M3s". This matches the "sign" that
                // loadViewPointEntryVar builds when the tree model equals the dimension's member
                // model.
                String entity = SysDimensionEnum.getMemberTreemodelByNumber(
                        plugin.templateModel.getViewpointmembentry().get(i).getDimension().getNumber());
                IDimension iDimension = plugin.getDimByNumber(dimNumber);
                if (iDimension != null) {
                    String seq = iDimension.getDSeq() + "";
                    entity += seq;
                    // The form field shows the name, while the page cache keeps the full
                    // id/number/scope map for the save step.
                    dm.setValue(entity + "s", map.get("name"));
                    plugin.getPageCache().put(entity + "s", SerializationUtils.toJsonString(list));
                }
            }
        }
    }



    /**
     * Returns the given name unless it is missing; null is returned when no member with that
     * number is found.
     */
    private static String getUserDefinedIdField(IModelCacheHelper modelCacheHelper, String dimNumber, String name, String number) {
        // Both null and the text "null" count as missing, because String.valueOf turns a null name
        // into "null".
        if (!(name == null || name.equalsIgnoreCase("null"))) {
            return name;
        }
        String userDefined = null;
        // User-defined dimensions are scanned over all members with a case-insensitive number
        // match. If several match, the last one's name is kept.
        if (BgDimensionServiceHelper.hasUserDefinedDimension(modelCacheHelper.getDimension(dimNumber))) {
            List<kd.epm.eb.common.cache.impl.Member> userDefins = modelCacheHelper.getDimension(dimNumber).getAllMembers();
            for (kd.epm.eb.common.cache.impl.Member userDefin : userDefins) {
                if (number.equalsIgnoreCase(userDefin.getNumber())) {
                    userDefined = userDefin.getName();
                }
            }
        }else {
            Member member = modelCacheHelper.getMember(dimNumber, number);
            if (member != null) {
                userDefined =  member.getName();
            }
        }
        return userDefined;
    }


    /**
     * Creates the hidden panel metadata in memory: one descriptor map per viewpoint dimension that
     * is in dimNumbers and known to the plugin. The plugin renders these as F7 items and replaces
     * the "hidedimpanel" control with it.
     */
    public void loadViewPointEntryVar(ITemplateModel template,
                                      BgTemplatePartitionSettingPlugin plugin, Set<String> dimNumbers) {
        FlexPanelAp pageviewpanel = new FlexPanelAp();
        pageviewpanel.setKey("hidedimpanel");
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        if (template.getViewpointmembentry().size() > 0) {
            int size = template.getViewpointmembentry().size();
            for (int i = 0; i < size; i++) {
                IViewPointDimensionEntry pe = template.getViewpointmembentry().get(i);
                if (!dimNumbers.contains(pe.getDimension().getNumber())) {
                    continue;
                }
                IDimension dimension = plugin.getDimByNumber(pe.getDimension().getNumber());
                if (dimension != null) {
                    Map<String, String> map;
                    map = new HashMap<String, String>();
                    map.put("id", dimension.getId() + "");
                    map.put("name", dimension.getName());
                    map.put("entity", dimension.getMemberModel());
                    map.put("number", dimension.getNumber());
                    String seq = dimension.getDSeq() + "";
                    map.put("seq", seq);
                    // "sign" is the page-cache key under which the member list for this dimension
                    // is stored and later read back.
                    map.put("sign", dimension.getMemberModel() + seq + "s");
                    map.put("panel", "panel1");
                    map.put("type", "Dimension");
                    list.add(map);
                }
            }
        }
        // "allPoint" keeps every descriptor so that other steps can rebuild the panel list from
        // the cache.
        plugin.getPageCache().put("allPoint", SerializationUtils.toJsonString(list));
        plugin.addF7Items(pageviewpanel, list,false,false);
        plugin.updateControlMetadata("hidedimpanel", pageviewpanel.createControl());

        // Only keys that pass the plugin's checkControlKey are recorded. For example, keys "a" and
        // "b" give "a;b", because the trailing separator is removed below. An empty panel stores
        // an empty string.
        StringBuilder sb = new StringBuilder();
        for (ControlAp<?> ap : pageviewpanel.getItems()) {
            if (plugin.checkControlKey(ap.getKey())) {
                sb.append(ap.getKey()).append(";");
            }
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        plugin.getPageCache().put("hidedimFields", sb.toString());

    }

    /**
     * Called for each field control requested by the form. The plugin is registered as the click
     * listener, so clicks on these fields reach it and can open the F7.
     */
    public void getControlViewpointVar(OnGetControlArgs e, Long modelID,
                                       BgTemplatePartitionSettingPlugin plugin,IDataModel dm) {
        String ctrlKey = e.getKey();
        TextEdit edit = new TextEdit();
        edit.setKey(ctrlKey);
        edit.setModel(dm);
        edit.setView(plugin.getView());
        edit.setDraggable(true);
        edit.setDroppable(true);
        edit.addClickListener(plugin);
        e.setControl(edit);
        // The model id is cached so that later click handling can read it back from the page
        // cache.
        plugin.getPageCache().put("KEY_MODEL_ID", String.valueOf(modelID));

    }

    /**
     * Opens a single-select member picker for one dimension. It silently returns when the model
     * id, plugin or callback is missing, or when the dimension lacks an id, number, name or member
     * model.
     */
    public void openSingleViewpointF7(Long modelid, String dimKey, Set<Long> oldValues, BgTemplatePartitionSettingPlugin plugin,CloseCallBack closeCallBack) {
        if (IDUtils.isNull(modelid)) {
            return;
        }
        if (null == plugin || null == closeCallBack) {
            return;
        }

        // The business model and, for Account, the dataset narrow what the picker offers.
        Long businessModelId = plugin.getTemplateModel().getTemplateBaseInfo().getBizModel();
        DynamicObject dimension = NewF7Utils.getDimension(modelid, dimKey);
        if (dimension == null) {
            return;
        }
        if (IDUtils.isNull(dimension.getLong("id"))
                || StringUtils.isEmpty(dimension.getString("number"))
                || StringUtils.isEmpty(dimension.getString("name"))
                || StringUtils.isEmpty(dimension.getString("membermodel"))) {
            return;
        }
        MemberF7Parameter f7Param = NewF7Utils.singleF7(modelid, dimension);
        // Variables are listed as selectable members, matching the variable handling when the
        // fields are filled.
        f7Param.setShowVariable(true);
        if (IDUtils.isNotNull(businessModelId)) {
            f7Param.setBusModelId(businessModelId);
        }
        // For the Account dimension the root cannot be picked and members are limited to the
        // template's dataset.
        if ("Account".equals(dimKey)) {
            f7Param.setCanSelectRoot(false);
            f7Param.setDatasetId(plugin.getTemplateModel().getTemplateBaseInfo().getDatasetID());
        }
        // The previously chosen ids are preselected. The picker returns ListSelectedRow rows
        // without a permission check and shows the full tree.
        f7Param.setSelectIds(oldValues);
        f7Param.setReturnClassName(ListSelectedRow.class.getName());
        f7Param.setReturnAllData(true);//返回所有选择数据，包括父节点、根节点
        f7Param.setVerifyPermission(false);

        f7Param.setCutTree(false);

        NewF7Utils.openF7(plugin.getView(), f7Param, closeCallBack);

    }


    /**
     * Returns false only when the dimension has no complete member, after showing a tip. A null
     * map or a map without a number is skipped with true.
     */
    public boolean fillBack2TemplateModelCheckViewPanelVar(Map<String, String> map, List<Map<String, String>> view,
                                                           Set<String> visibleDims,BgTemplatePartitionSettingPlugin plugin) {
        if (map == null || map.get("number") == null) {
            return true;
        }
        String dimNumber = map.get("number");
        // A dimension counts as incomplete when the page cache holds no usable member list under
        // its sign.
        if (hasNullDim(map,plugin)) {
            plugin.getView().showTipNotification(ResManager.loadKDString("请选择隐藏维成员", "BgTemplatePartitionSettingVarPlugin_0", "epm-eb-formplugin",
                    new Object[0]));
            return false;
        }
        view.add(map);
        visibleDims.add(dimNumber);
        // The first cached member's id is copied into the map as viewmemb_Id; the one-element
        // lists from initDataViewpintVar hold only that member.
        List<Map<String, String>> signCache = (List<Map<String, String>>) SerializationUtils
                .fromJsonString(plugin.getPageCache().get(map.get("sign")), List.class);
        if (signCache != null && signCache.size() > 0) {
            map.put("viewmemb_Id", signCache.get(0).get("id"));
        }
        // The view id is read under the dimension number plus "viewId" and, when present, recorded
        // as that dimension's view in the template model.
        if (plugin.getPageCache().get(dimNumber + "viewId") != null) {
            plugin.templateModel.getDimemsionViews().put(dimNumber,
                    IDUtils.toLong(plugin.getPageCache().get(dimNumber + "viewId")));
        }
        return true;
    }

    /**
     * True when nothing is cached under the entry's sign, when the list is empty, or when any
     * member has an empty or literal "null" key or value. The "pid" key is exempt, so a missing
     * parent id does not count.
     */
    private boolean hasNullDim(Map<String, String> entry,BgTemplatePartitionSettingPlugin plugin) {
        if (plugin.getPageCache().get(entry.get("sign")) == null) {
            return true;
        }
        List<Map<String, String>> membColl = (List<Map<String, String>>) SerializationUtils
                .fromJsonString(plugin.getPageCache().get(entry.get("sign")), List.class);
        if (CollectionUtils.isEmpty(membColl)) {
            return true;
        }
        for (Map<String, String> memb : membColl) {
            for (Map.Entry<String, String> entrysub : memb.entrySet()) {
                if ("pid".equalsIgnoreCase(entrysub.getKey())) {
                    continue;
                }
                if (entrysub == null || StringUtils.isEmpty(entrysub.getKey()) || StringUtils.isEmpty(entrysub.getValue())) {
                    return true;
                }
                if ("null".equalsIgnoreCase(entrysub.getKey()) || "null".equalsIgnoreCase(entrysub.getValue())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Builds a viewpoint entry from a panel descriptor: id, name, number, seq and entity. It adds
     * the entry to the template model, or shows an error and returns false when the dimension has
     * no complete member. The number parsing expects the id and seq to be numeric text.
     */
    public boolean fillBack2TemplateModelPutViewPanelVar(Map<String, String> entry,BgTemplatePartitionSettingPlugin plugin) {
        IViewPointDimensionEntry dimensionEntry = new DefaultViewPointDimensionEntry();
        dimensionEntry.setDimension(new DefaultDimension(Long.parseLong(entry.get("id") + ""), entry.get("name"),
                entry.get("number"), Integer.parseInt(entry.get("seq")), entry.get("entity")));

        if (hasNullDim(entry,plugin)) {
            plugin.getView().showErrorNotification(ResManager.loadKDString("请选择隐藏维成员", "BgTemplatePartitionSettingVarPlugin_0", "epm-eb-formplugin",
                    new Object[0]));
            return false;
        }
        List<Map<String, String>> membColl = (List<Map<String, String>>) SerializationUtils
                .fromJsonString(plugin.getPageCache().get(entry.get("sign")), List.class);
        // setMember is called once per cached member, so the entry ends with the member set by the
        // last call. Scope must be numeric text here.
        for (Map<String, String> m : membColl) {
            dimensionEntry.setMember(
                    new DefaultDimMember(IDUtils.toLong(m.get("id") + ""), m.get("name"), m.get("number"), Integer.parseInt(m.get("scope"))));
        }

        plugin.templateModel.addViewpointmembentry(dimensionEntry);
        // Unlike the check method, the view id here is read under the sign plus "viewId" and keyed
        // by the dimension number.
        String viewId = plugin.getPageCache().get(entry.get("sign") + "viewId");
        if (viewId != null) {
            plugin.templateModel.getDimemsionViews().put(entry.get("number"), IDUtils.toLong(viewId));
        }
        return true;
    }

}
