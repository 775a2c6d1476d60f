/*
 * Keeps one shared set of data-model transfer settings: fixed sets of column and table names, plus
 * two per-table maps filled once when the singleton is first built. It also fills, per model, the
 * id-to-number maps in DataModelGlobalParam for the dimension, dimension-view and business-model
 * tables. These come either from the database (initMapFromDB) or from the import JSON
 * (initMapFromJSON). getUniqueFieldKeyNumber then resolves an id by field name from one of those
 * maps. The matching init method has to run first, so that the table's map exists before the
 * lookup dereferences it.
 */
package kd.epm.eb.formplugin.dataModelTrans.config;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Sets;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.formplugin.dataModelTrans.constant.DataModelConstant;
import kd.epm.eb.formplugin.dataModelTrans.entity.DataModelGlobalParam;
import kd.epm.eb.formplugin.dataModelTrans.entity.TableEntity;
import kd.epm.eb.formplugin.dataModelTrans.importmodel.service.DataModelReadJsonFile;
import kd.epm.eb.formplugin.dataModelTrans.util.DataModelCommon;
import kd.epm.eb.formplugin.dataModelTrans.util.DataModelUtil;

public class DataModelConfig {

    /**
     * key是表名，value是关联字段
     */
    private Map<String, String>   subTableRelateTables;

    /**
     * Maps a table name to a set of its column names. initGlobalVar fills it for the two period
     * structure tables: both list FSTARTDATE and FENDDATE, and t_eb_structofbperiod also lists
     * FSYNCDATE.
     */
    private Map<String, Set<String>> speicalFormId;

    /**
     * 与时间属性相关的字段名
     */
    public static final Set<String> changeDateFields = Sets.newHashSet(
            "FMODIFYTIME",
            "FCREATETIME",
            "FMODIFYDATE",
            "FCREATEDATE",
            "FENDMODIFYTIME",//结束建模人的修改时间
            "FSCOPEMODIFYTIME");
            

    /**
     * 默认的日期字段
     */
    public static final Set<String> defaultDateFields = Sets.newHashSet("FSTARTDATE",
            "FBEGINDATE",
            "FENDDATE",
            "FEFFECTIVEDATE",
            "FEFFDATE",
            "FEXPDATE",
            "FDISABLEDATE",
            "FSTARTTIME",
            "FENDTIME",
            "FINVESTDATE",
            "FCHANGEDATE",
            "FBEGINTIME",
            "FDEADLINE",
            "FBUDGETDATE",
            "FDATEOFSTART",
            "FDATEOFEND",
            "FAUDITDATE", 
            "FCREATEDATEFIELD", "FMODIFYDATEFIELD",
            "FRELATIONDATE","FLASTSYNCDATE","FSYNCDATE","FSYNCMODIFYDATE");
    
    
    /**
     * 与创建人、修改人相关的字段名
     */
    public static final Set<String> defaultUserFields = Sets.newHashSet("FCREATORID",
            "FMODIFIERID",
            "FCREATERID",
            "FMODIFIERFIELD",
            "FCREATER",
            "FMODIFIER",
            "FASSIGNERID",
            "FEXECUTORID",
            "FENDMODIFIER",//结束建模人
            "FSCOPEMODIFIER",
            "FADMIN");//管理员
    
    /**
     * 创建人、创建人ID不进行更新
     */
    public static final Set<String> noUpdateUserFields = Sets.newHashSet("FCREATORID",
            "FCREATERID","FCREATER");
    
    
    /**
     * Lowercase table names, unlike the uppercase column sets above; HashSet matching is exact and
     * case-sensitive, so callers must pass names in this case.
     */
    public static final Set<String> membertable = Sets.newHashSet("t_eb_structofent",
            "t_eb_structofaccount",
            "t_eb_structoffy",
            "t_eb_structofperiod",
            "t_eb_structofbperiod",
            "t_eb_structofversion",
            "t_eb_structofcurrency",
            "t_eb_structofaudittrial",
            "t_eb_structofchangetype",
            "t_eb_structoficentity",
            "t_eb_structofdatetype",
            "t_eb_structofmetric",
            "t_eb_structofdefined");


    /**
     * The JVM initializes this holder only on the first getInstance call, and it serializes class
     * initialization, so every caller gets the same instance with both maps already filled.
     */
    private static class InnerClass {
        // 静态内部类实现延迟加载的单例
        private static DataModelConfig instance = new DataModelConfig();
    }



    public static DataModelConfig getInstance() {
        return DataModelConfig.InnerClass.instance;
    }


    /**
     * 构造函数
     */
    private DataModelConfig() {
        subTableRelateTables = new HashMap<>(16);
        speicalFormId = new HashMap<>(16);
        initGlobalVar();
    }



    /**
     * Returns the live map rather than a copy, so any change a caller makes is seen by every later
     * user of the singleton.
     */
    public Map<String, String> getSubTableRelateTables() {
        return this.subTableRelateTables;
    }


    public Map<String, Set<String>> getSpeicalFormId() {
        return this.speicalFormId;
    }

    /**
     * 初始化全局变量
     */
    private void initGlobalVar() {
        
        //维度相关配置
        subTableRelateTables.put("t_eb_entitynamerecord", "FENTITYID");
        // Keys are lowercase table names and values are uppercase linking columns; a second put
        // for the same table would replace the first.
        subTableRelateTables.put("t_eb_dimpropertysetting", "FID");
        subTableRelateTables.put("t_eb_dimpropertyentry", "FENTRYID");
        subTableRelateTables.put("t_eb_analyzeschemecols", "FENTRYID");
        //自定义属性
        subTableRelateTables.put("t_eb_custompropertyvalue", "FID");
        //周期
        speicalFormId.put("t_eb_structofbperiod", Sets.newHashSet("FSTARTDATE", "FENDDATE","FSYNCDATE"));
        speicalFormId.put("t_eb_structofperiod", Sets.newHashSet("FSTARTDATE", "FENDDATE"));
    }
    
    
    /**
     * 获取Id对应的数据编码
     * @param fromDB 如果为True 则从数据库读取数据
     * @return 大写的编码，找不到时为空串
     */
    public String getUniqueFieldKeyNumber(DataModelGlobalParam globlaParams, Long Id, String field, boolean fromDB) {
        // Reads the json and db maps of all three tables up front; a missing table yields a null
        // map, which is only dereferenced if the switch picks that table.
        Map<Long,String> viewJsonMap = globlaParams.getNumberJsonMap().get("t_eb_dimensionview");
        Map<Long,String> viewDBMap = globlaParams.getNumberDBMap().get("t_eb_dimensionview");

        Map<Long,String> dimenstionJsonMap = globlaParams.getNumberJsonMap().get("t_eb_dimension");
        Map<Long,String> dimenstionDBMap = globlaParams.getNumberDBMap().get("t_eb_dimension");

        //业务控制维度，取得是业务模型   FBUSINESSMODEL
        Map<Long,String> bizModelJsonMap = globlaParams.getNumberJsonMap().get("t_eb_businessmodel");
        Map<Long,String> bizModelDBMap = globlaParams.getNumberDBMap().get("t_eb_businessmodel");
        String number = "";
        // FVIEWID reads the dimension-view maps and FDIMENSIONID the dimension maps;
        // FBIZCTRLRANGEID and FBUSINESSMODEL both read the business-model maps. Any other field
        // keeps the initial "" and returns it.
        switch (field) {
            case "FVIEWID":
                number = fromDB ? viewDBMap.get(Id) : viewJsonMap.get(Id);
                break;
            case "FDIMENSIONID":
                number = fromDB ? dimenstionDBMap.get(Id) : dimenstionJsonMap.get(Id);
                break;
            case "FBIZCTRLRANGEID":
            case "FBUSINESSMODEL":
                number = fromDB ? bizModelDBMap.get(Id) : bizModelJsonMap.get(Id);
                break;
            default:
                break;
        }
        // An unmapped id gives null, returned as "". Otherwise the number is upper-cased with the
        // JVM default locale: a stored "abc" returns "ABC", and id 0 returns "0" because both init
        // paths add that entry.
        return number == null ? "" : number.toUpperCase(Locale.getDefault());
    }
    
    /**
     * computeIfAbsent reuses a map already present for the table, so repeated calls add to it
     * rather than replace it.
     */
    public void initMapFromDB(DataModelGlobalParam globalParams, Long modelID) {
        initMapFromDB(globalParams, modelID, "epm_dimension",
            globalParams.getNumberDBMap().computeIfAbsent("t_eb_dimension", k -> new HashMap<>(DataModelConstant.INITSIZE)));
        initMapFromDB(globalParams, modelID, "eb_dimensionview",
            globalParams.getNumberDBMap().computeIfAbsent("t_eb_dimensionview", k -> new HashMap<>(DataModelConstant.INITSIZE)));
        initMapFromDB(globalParams, modelID, "eb_businessmodel",
            globalParams.getNumberDBMap().computeIfAbsent("t_eb_businessmodel", k -> new HashMap<>(DataModelConstant.INITSIZE)));
    }


    private void initMapFromDB(DataModelGlobalParam globalParams, Long modelID, String formId, Map<Long,String> dbMap) {
        QFilter qFilter = new QFilter("model", "=", modelID);
        // Loads only id and number for rows whose model equals modelID, so numbers from other
        // models never enter the map.
        DynamicObjectCollection list = QueryServiceHelper.query(formId, "id,number", qFilter.toArray());
        list.forEach(view -> {
            // The number is stored after DataModelUtil.getUpperOrLowerFieldValue has processed it
            // for this form, while the JSON path stores the raw value; the lookup upper-cases
            // both.
            dbMap.put(view.getLong("id"), DataModelUtil.getUpperOrLowerFieldValue(formId, view.getString("number")));
        });
        // Adds the 0-to-"0" entry after the query, so a zero reference always resolves, even when
        // the model has no rows.
        dbMap.put( 0L, "0");
    }

    public void initMapFromJSON(DataModelGlobalParam globalParams, JSONObject allJsonObject) {
        initMapFromJSON(globalParams, allJsonObject, "epm_dimension", "t_eb_dimension");
        initMapFromJSON(globalParams, allJsonObject, "eb_dimensionview", "t_eb_dimensionview");
        initMapFromJSON(globalParams, allJsonObject, "eb_businessmodel", "t_eb_businessmodel");
    }

    private void initMapFromJSON(DataModelGlobalParam globalParams, JSONObject allJsonObject, String formId, String tableName) {

        // When the JSON has no data for this form and table, the method returns before creating
        // the table's map, and a later lookup for that table finds none.
        JSONArray jsonCurTableAllDatas = DataModelReadJsonFile.getInstance().getTableDatasFromJson(allJsonObject, formId, tableName);
        if( jsonCurTableAllDatas == null ) {
            return;
        }
        TableEntity tableEntity = DataModelCommon.getInstance().getTableEntity(tableName, jsonCurTableAllDatas);
        Map<Long,String> globalParamsMap = globalParams.getNumberJsonMap().computeIfAbsent(tableName, k -> new HashMap<>(DataModelConstant.INITSIZE));
        
        for (Object js : jsonCurTableAllDatas) {
            JSONObject curLineData = (JSONObject) js;
            // Skips null rows, rows with no keys, and rows that carry the father-table key.
            if( null == curLineData || curLineData.size() <= 0 ||
                    curLineData.containsKey(DataModelConstant.CON_FATHERTABLE)) {// 跳过空行和带父表名的行
                continue;
            }
            Set<String> columnNames = tableEntity.getColumns();
            // FID and FNUMBER are read through the table's column set. A repeated FID overwrites
            // the earlier entry, so the last row wins.
            Long fid = IDUtils.toLong(DataModelCommon.getInstance().getFieldValueFromJson(curLineData, DataModelConstant.DEFAULT_CON_FID, columnNames));
            String fnumber = DataModelCommon.getInstance().getFieldValueFromJson(curLineData, DataModelConstant.DEFAULT_CON_FNUMBER, columnNames);
            globalParamsMap.put(fid, fnumber);
        }
        // Mirrors the database path so that id 0 maps to "0" here as well.
        globalParamsMap.put(0L, "0");
    }
}
