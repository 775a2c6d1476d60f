/*
 * Shared state for a model transfer run. It holds lookup maps keyed by strings, most with inner
 * maps keyed by Long, plus a cache of template models. Every field starts null and nothing here
 * creates them, so each map must be set before the result of its getter is used. Only rubishDatas,
 * jsonDimMemberIsAreadyUsed and templataModels are declared with concurrent types. The other
 * fields are typed as Map or List, so their behaviour under concurrent use depends on the instance
 * passed in. Getters return the stored objects, so a change made through one is seen by every
 * holder of this object.
 */
package kd.epm.eb.formplugin.dataModelTrans.entity;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import kd.epm.eb.spread.template.ITemplateModel;

public class DataModelGlobalParam {

    /**
     * needUpdateNumberMap and needUpdatePKIDMap have the same shape (string to Long to Long);
     * nothing in this class links them.
     */
    private Map<String, Map<Long, Long>> needUpdateNumberMap;

    private Map<String, Map<Long, Long>> needUpdatePKIDMap;

    /**
     * The outer map is a ConcurrentHashMap, but its values are plain Set<Long>. Concurrent changes
     * to a set's contents are only as well handled as the Set implementation that was put in.
     */
    private ConcurrentHashMap<String, Set<Long>> rubishDatas;

    private Map<String, Map<Long, String>> jsonDimNumberMap;

    /**
     * Each element is a map from String to Object, so readers must cast the values themselves.
     */
    private List<Map<String, Object>> specialMapFromJson;

    private Map<String, Map<Long, Boolean>> jsonDimNumberIsLeaf;

    /**
     * Both levels are concurrent types. CopyOnWriteArraySet copies its backing array on every add,
     * so it suits many reads and few writes.
     */
    private ConcurrentHashMap<String, CopyOnWriteArraySet<Long>> jsonDimMemberIsAreadyUsed;

    private Map<String, Map<Long, Long>> jsonDimParentAndMember;

    /**
     * Keyed by Long with String values, the reverse of the string-keyed maps around it.
     */
    private Map<Long, String> dimenstionMap;

    private Map<String, Set<Long>> memberJsonMap;

    /**
     * Values are boxed Integers, so looking up a missing key gives null, and unboxing that null
     * throws a NullPointerException.
     */
    private Map<String, Integer> dimenstionDseqMap;

    /**
     * NumberDBMap and NumberJsonMap start with a capital letter and are assigned directly by
     * setNumberDBMap and setNumberJsonMap. They have the same string to Long to String shape as
     * jsonDimNumberMap.
     */
    private Map<String, Map<Long, String>> NumberDBMap;

    private Map<String, Map<Long, String>> NumberJsonMap;

    /**
     * A ConcurrentHashMap rejects null keys and null values, so a null template model cannot be
     * stored under a model id.
     */
    private ConcurrentHashMap<Long, ITemplateModel> templataModels;

    public Map<String, Map<Long, Long>> getNeedUpdateNumberMap() {
        return needUpdateNumberMap;
    }

    public void setNeedUpdateNumberMap(Map<String, Map<Long, Long>> needUpdateNumberMap) {
        this.needUpdateNumberMap = needUpdateNumberMap;
    }

    public Map<String, Map<Long, Long>> getNeedUpdatePKIDMap() {
        return needUpdatePKIDMap;
    }

    public void setNeedUpdatePKIDMap(Map<String, Map<Long, Long>> needUpdatePKIDMap) {
        this.needUpdatePKIDMap = needUpdatePKIDMap;
    }

    public ConcurrentHashMap<String, Set<Long>> getRubishDatas() {
        return rubishDatas;
    }

    public void setRubishDatas(ConcurrentHashMap<String, Set<Long>> rubishDatas) {
        this.rubishDatas = rubishDatas;
    }

    public Map<String, Map<Long, String>> getJsonDimNumberMap() {
        return jsonDimNumberMap;
    }

    public void setJsonDimNumberMap(Map<String, Map<Long, String>> jsonDimNumberMap) {
        this.jsonDimNumberMap = jsonDimNumberMap;
    }

    public List<Map<String, Object>> getSpecialMapFromJson() {
        return specialMapFromJson;
    }

    public void setSpecialMapFromJson(List<Map<String, Object>> specialMapFromJson) {
        this.specialMapFromJson = specialMapFromJson;
    }

    public Map<String, Map<Long, Boolean>> getJsonDimNumberIsLeaf() {
        return jsonDimNumberIsLeaf;
    }

    public void setJsonDimNumberIsLeaf(Map<String, Map<Long, Boolean>> jsonDimNumberIsLeaf) {
        this.jsonDimNumberIsLeaf = jsonDimNumberIsLeaf;
    }

    public ConcurrentHashMap<String, CopyOnWriteArraySet<Long>> getJsonDimMemberIsAreadyUsed() {
        return jsonDimMemberIsAreadyUsed;
    }

    public void setJsonDimMemberIsAreadyUsed(ConcurrentHashMap<String, CopyOnWriteArraySet<Long>> jsonDimMemberIsAreadyUsed) {
        this.jsonDimMemberIsAreadyUsed = jsonDimMemberIsAreadyUsed;
    }

    public Map<String, Map<Long, Long>> getJsonDimParentAndMember() {
        return jsonDimParentAndMember;
    }

    public void setJsonDimParentAndMember(Map<String, Map<Long, Long>> jsonDimParentAndMember) {
        this.jsonDimParentAndMember = jsonDimParentAndMember;
    }

    public Map<Long, String> getDimenstionMap() {
        return dimenstionMap;
    }

    public void setDimenstionMap(Map<Long, String> dimenstionMap) {
        this.dimenstionMap = dimenstionMap;
    }

    public Map<String, Set<Long>> getMemberJsonMap() {
        return memberJsonMap;
    }

    public void setMemberJsonMap(Map<String, Set<Long>> memberJsonMap) {
        this.memberJsonMap = memberJsonMap;
    }

    public Map<String, Integer> getDimenstionDseqMap() {
        return dimenstionDseqMap;
    }

    public void setDimenstionDseqMap(Map<String, Integer> dimenstionDseqMap) {
        this.dimenstionDseqMap = dimenstionDseqMap;
    }

    public Map<String, Map<Long, String>> getNumberDBMap() {
        return NumberDBMap;
    }

    public void setNumberDBMap(Map<String, Map<Long, String>> numberDBMap) {
        NumberDBMap = numberDBMap;
    }

    public Map<String, Map<Long, String>> getNumberJsonMap() {
        return NumberJsonMap;
    }

    public void setNumberJsonMap(Map<String, Map<Long, String>> numberJsonMap) {
        NumberJsonMap = numberJsonMap;
    }

    public ConcurrentHashMap<Long, ITemplateModel> getTemplataModels() {
        return templataModels;
    }

    public void setTemplataModels(ConcurrentHashMap<Long, ITemplateModel> templataModels) {
        this.templataModels = templataModels;
    }
}
