/*
 * Defines a save validation contract. Implementers supply the data model, model id, record id,
 * entity and list of checks, and saveValidate walks that list in order. The built-in types
 * (number, name, number uniqueness) go to baseValidate, which reads the number and name fields of
 * the data model. Any other type goes to the implementer's validate, and the first non-empty
 * message stops the run.
 */
package kd.epm.eb.common.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 保存校验：编码、名称必填，编码在体系内唯一，其余校验类型由实现类校验
 */
public interface SaveCheck {

    /**
     * Check type keys that baseValidate recognizes.
     */
    String CHECK_NUMBER = "number";
    String CHECK_NAME = "name";
    String CHECK_NUMBER_UNIQUE = "numberUnique";

    IDataModel getModel();

    Long getModelId();

    Long getPkId();

    String getEntityId();

    /**
     * 编码唯一校验的附加过滤条件，可为空
     */
    QFilter getExtraFilter();

    /**
     * Order matters: saveValidate runs the types in this order and reports only the first failure.
     */
    List<String> getAllCheckTypes();

    /**
     * 校验实现类自己的校验类型；通过时返回空
     */
    String validate(String checkType);

    /**
     * Returns a fresh list on each call, so callers may change it.
     */
    default List<String> getBaseCheckTypes() {
        return new ArrayList<>(Arrays.asList(CHECK_NUMBER, CHECK_NAME, CHECK_NUMBER_UNIQUE));
    }

    /**
     * 依次执行所有校验类型，返回第一条未通过的信息；都通过时返回空
     */
    default String saveValidate() {
        for (String checkType : getAllCheckTypes()) {
            // Membership in getBaseCheckTypes decides the route, so overriding that method changes
            // which types baseValidate handles.
            String message = getBaseCheckTypes().contains(checkType) ? baseValidate(checkType) : validate(checkType);
            if (StringUtils.isNotEmpty(message)) {
                return message;
            }
        }
        return null;
    }

    default String baseValidate(String checkType) {
        Object number = getModel().getValue("number");
        // Codes that are only whitespace count as empty.
        if (CHECK_NUMBER.equals(checkType) && (number == null || number.toString().trim().isEmpty())) {
            return ResManager.loadKDString("编码不能为空。", "SaveCheck_0", "epm-eb-formplugin");
        }
        Object name = getModel().getValue("name");
        if (CHECK_NAME.equals(checkType) && (name == null || name.toString().trim().isEmpty())) {
            return ResManager.loadKDString("名称不能为空。", "SaveCheck_1", "epm-eb-formplugin");
        }
        // Runs only when a number is present. The value is trimmed before comparing, so " A1" and
        // "A1" clash within the same model.
        if (CHECK_NUMBER_UNIQUE.equals(checkType) && number != null) {
            QFilter filter = new QFilter("model", "=", getModelId()).and("number", "=", number.toString().trim());
            // Excludes the record itself when editing, while a new record reports id 0 and is
            // checked against all rows. getPkId must not return null here, because unboxing it
            // would throw.
            if (getPkId() != 0) {
                filter.and("id", "!=", getPkId());
            }
            // Null adds nothing; otherwise the extra filter narrows which existing rows count as
            // duplicates.
            if (getExtraFilter() != null) {
                filter.and(getExtraFilter());
            }
            if (QueryServiceHelper.exists(getEntityId(), filter.toArray())) {
                return ResManager.loadKDString("编码已存在。", "SaveCheck_2", "epm-eb-formplugin");
            }
        }
        return null;
    }
}
