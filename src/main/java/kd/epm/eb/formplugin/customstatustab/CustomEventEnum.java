/*
 * Pairs each status-tab event constant with the string name it is known by, and turns a name back
 * into its constant by scanning all values in declaration order.
 */
package kd.epm.eb.formplugin.customstatustab;

/**
 * 自定义事件枚举
 */
public enum CustomEventEnum {
    STATUS_TAB_SELECTED("statusTabSelected"),
    STATUS_TAB_ADD_CLICK("statusTabAddNewClick"),
    STATUS_TAB_CLOSE_CLICK("statusTabCloseClick"),
    STATUS_TAB_AFTER_OPERATION("statusTabAfterOperation");
   
    private final String eventName;

    CustomEventEnum(String methodName){
        this.eventName =methodName;
    }
    public String getEventName() {
        return eventName;
    }
    public static CustomEventEnum getEnumByName(String methodName){
        for(CustomEventEnum value : CustomEventEnum.values()){
            if(value.getEventName().equals(methodName)){
                return value;
            }
        }
        // Unknown names, including null, fall through to null rather than throwing, because
        // equals(null) is false for every entry, so callers must test the result.
        return null;
    }
}
