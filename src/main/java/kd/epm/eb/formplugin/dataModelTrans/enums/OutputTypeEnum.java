/*
 * Lists output types, each with an int code and three boolean flags read through getters. The
 * static lookup maps an int code back to its constant.
 */
package kd.epm.eb.formplugin.dataModelTrans.enums;

import kd.bos.exception.KDBizException;

public enum OutputTypeEnum {

    DEFAULT(0,false,false,false),
    ALL(1,false,true,false),
    BIZMODEL(2,false,true,true),
    PARTIAL_MAINSUB(3,true,true,true),
    PARTIAL(4,true,false,false),
    PARTIAL_SYNC(5,true,true,false),
    MAINSUB_TRANSPORT(6,false,false,false),
    ;

    private int code;
    private boolean partial;
    private boolean mainSubModel;
    private boolean specialFilter;


    private OutputTypeEnum(int code,boolean isPartial,boolean isMainSubModel,boolean isSpecialFilter) {
        this.code = code;
        this.partial = isPartial;
        this.mainSubModel = isMainSubModel;
        this.specialFilter = isSpecialFilter;
    }

    public int getCode() {
        return code;
    }



    public boolean isPartial() {
        return partial;
    }



    public boolean isMainSubModel() {
        return mainSubModel;
    }


    public boolean isSpecialFilter() {
        return specialFilter;
    }

    /**
     * Overloads values() with a linear scan that compares each constant's getCode to transType.
     * For example, values(3) returns PARTIAL_MAINSUB, which has all three flags true. A code
     * outside 0 to 6 throws KDBizException instead of returning null.
     */
    public static OutputTypeEnum values(int transType){
        OutputTypeEnum[] values = OutputTypeEnum.values();
        for (OutputTypeEnum value : values) {
            if(value.getCode() == transType){
                return value;
            }
        }
        throw new KDBizException("OutputTypeEnum does not exist.");
    }



}
