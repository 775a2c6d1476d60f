/*
 * Lists the front-end functions the server can call on the status-tab strip, each paired with its
 * method-name string, and maps a string back to its constant.
 */
package kd.epm.eb.formplugin.customstatustab;

/**
 * 前端方法枚举
 */
public enum FrontMethodEnum {

    //初始化状态
    INIT_STATUS_TABS("initStatusTabs"),
    //刷新状态
    RELOAD_STATUS_TABS("reloadStatusTabs"),
    //切换聚焦页签
    FOCUS_STATUS_TAB("focusStatusTab"),
    //添加状态页签
    ADD_STATUS_TABS("addStatusTabs"),
    //删除状态页签
    DEL_STATUS_TABS("delStatusTabs"),
    //更新状态页签
    UPDATE_STATUS_TABS("updateStatusTabs");
    
    
    private final String methodName;

    FrontMethodEnum(String methodName){
        this.methodName =methodName;
    }
    public String getMethodName() {
        return methodName;
    }
    
    public static FrontMethodEnum getEnumByName(String methodName){
        for(FrontMethodEnum value : FrontMethodEnum.values()){
            if(value.getMethodName().equals(methodName)){
                return value;
            }
        }
        // Returns null for any name that matches no constant, including null, so callers must
        // check the result.
        return null;
    }
}
