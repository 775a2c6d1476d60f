/*
 * Gets the next bill number from an entity's coding rule through CodeRuleServiceHelper.
 */
package kd.epm.eb.formplugin.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;

/**
 * 编码规则工具
 */
public class CodeRuleUtil {

    /**
     * 按实体的编码规则取下一个单据编号
     */
    public static String getCodeRuleNumber(String entityNumber, DynamicObject dataObject) {
        return CodeRuleServiceHelper.getNumber(entityNumber, dataObject, null);
    }
}
