/*
 * Holds the outcome of a data model import as one Serializable object: count maps keyed by string,
 * rows of values per key, sets and a nested map of tip entries, an error flag, an output file URL
 * and a create flag. Every getter returns the stored instance itself, so a caller that fills a
 * returned map or set changes this result in place. Only tipInfoMap, mainSubModelUpdateMap and
 * hasErrorData start with values. Every other field stays null until its setter runs.
 */
package kd.epm.eb.formplugin.dataModelTrans.entity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DataModelImportResult implements Serializable {
    private Map<String, Integer> addMap;

    private Map<String, Integer> updateMap;

    private Map<String, List<Object[]>> sqlValues;

    private Set<Object> tipInfos;
    private Set<Object> tipInfosMust;
    /**
     * A LinkedHashMap keeps outer keys in insertion order, so code that iterates this map sees
     * entries in the order they were added.
     */
    private Map<String, Map<String, List<Object>>> tipInfoMap = new LinkedHashMap<>(16);

    private boolean hasErrorData = false;

    private String outFileUrl;

    private boolean createSuc;

    /**
     * This map has no setter, so it can only be filled through the map the getter returns. It
     * starts empty rather than null.
     */
    private Map<String, Map<String, Map<String, Map<Long, Set<Long>>>>> mainSubModelUpdateMap = new HashMap<>(16);

    public Map<String, Map<String, Map<String, Map<Long, Set<Long>>>>> getMainSubModelUpdateMap() {
        return mainSubModelUpdateMap;
    }


    public boolean isCreateSuc() {
        return createSuc;
    }

    public void setCreateSuc(boolean createSuc) {
        this.createSuc = createSuc;
    }

    public Set<Object> getTipInfosMust() {
        return tipInfosMust;
    }

    public void setTipInfosMust(Set<Object> tipInfosMust) {
        this.tipInfosMust = tipInfosMust;
    }

    public Map<String, Map<String, List<Object>>> getTipInfoMap() {
        return tipInfoMap;
    }

    public void setTipInfoMap(Map<String, Map<String, List<Object>>> tipInfoMap) {
        this.tipInfoMap = tipInfoMap;
    }

    public boolean isHasErrorData() {
        return hasErrorData;
    }

    public void setHasErrorData(boolean hasErrorData) {
        this.hasErrorData = hasErrorData;
    }

    public String getOutFileUrl() {
        return outFileUrl;
    }

    public void setOutFileUrl(String outFileUrl) {
        this.outFileUrl = outFileUrl;
    }

    public Map<String, Integer> getAddMap() {
        return addMap;
    }

    public void setAddMap(Map<String, Integer> addMap) {
        this.addMap = addMap;
    }

    public Map<String, Integer> getUpdateMap() {
        return updateMap;
    }

    public void setUpdateMap(Map<String, Integer> updateMap) {
        this.updateMap = updateMap;
    }

    public Map<String, List<Object[]>> getSqlValues() {
        return sqlValues;
    }

    public void setSqlValues(Map<String, List<Object[]>> sqlValues) {
        this.sqlValues = sqlValues;
    }

    public Set<Object> getTipInfos() {
        return tipInfos;
    }

    public void setTipInfos(Set<Object> tipInfos) {
        this.tipInfos = tipInfos;
    }
}
