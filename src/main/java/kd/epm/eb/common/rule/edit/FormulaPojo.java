/*
 * Serializable bean for one piece of a rule formula in the editor. It holds plain string
 * attributes and two self-references, a list of sub pieces and a single child piece, so that
 * pieces nest into a tree. The class has no logic of its own: it is filled and read through
 * accessors, and it is only serializable when every nested piece and the list implementation are
 * serializable too.
 */
package kd.epm.eb.common.rule.edit;

import java.io.Serializable;
import java.util.List;

/**
 * 规则编辑器中公式的一段：文本、不可分的词（函数名、维度）、成员、函数（其下各段及子函数）
 */
public class FormulaPojo implements Serializable {
    /**
     * A fixed serial version keeps serialized instances readable after compatible changes to the
     * class.
     */
    private static final long serialVersionUID = 1L;

    private String uuidString;
    private String typeString;
    /**
     * Primitive, so it defaults to false and is never null.
     */
    private boolean newFun;
    private String toolEnumKeyString;
    private String keyString;
    private String valueString;
    private String callbackMethodNameString;
    private String idString;
    private String numberString;
    /**
     * Boxed, so it can be null, which is a third state besides true and false.
     */
    private Boolean removeBoolean;
    /**
     * Holds nested pieces of the same type; the setter stores the given list itself, so callers
     * that keep it can still change its contents.
     */
    private List<FormulaPojo> subFormulaPojoList;
    /**
     * A single nested piece, separate from the list above; it allows chains of any depth.
     */
    private FormulaPojo childFormulaPojo;

    public String getUuidString() {
        return uuidString;
    }

    public void setUuidString(String uuidString) {
        this.uuidString = uuidString;
    }

    public String getTypeString() {
        return typeString;
    }

    public void setTypeString(String typeString) {
        this.typeString = typeString;
    }

    public boolean isNewFun() {
        return newFun;
    }

    public void setNewFun(boolean newFun) {
        this.newFun = newFun;
    }

    public String getToolEnumKeyString() {
        return toolEnumKeyString;
    }

    public void setToolEnumKeyString(String toolEnumKeyString) {
        this.toolEnumKeyString = toolEnumKeyString;
    }

    public String getKeyString() {
        return keyString;
    }

    public void setKeyString(String keyString) {
        this.keyString = keyString;
    }

    public String getValueString() {
        return valueString;
    }

    public void setValueString(String valueString) {
        this.valueString = valueString;
    }

    public String getCallbackMethodNameString() {
        return callbackMethodNameString;
    }

    public void setCallbackMethodNameString(String callbackMethodNameString) {
        this.callbackMethodNameString = callbackMethodNameString;
    }

    public String getIdString() {
        return idString;
    }

    public void setIdString(String idString) {
        this.idString = idString;
    }

    public String getNumberString() {
        return numberString;
    }

    public void setNumberString(String numberString) {
        this.numberString = numberString;
    }

    public Boolean getRemoveBoolean() {
        return removeBoolean;
    }

    public void setRemoveBoolean(Boolean removeBoolean) {
        this.removeBoolean = removeBoolean;
    }

    public List<FormulaPojo> getSubFormulaPojoList() {
        return subFormulaPojoList;
    }

    public void setSubFormulaPojoList(List<FormulaPojo> subFormulaPojoList) {
        this.subFormulaPojoList = subFormulaPojoList;
    }

    public FormulaPojo getChildFormulaPojo() {
        return childFormulaPojo;
    }

    public void setChildFormulaPojo(FormulaPojo childFormulaPojo) {
        this.childFormulaPojo = childFormulaPojo;
    }
}
