/*
 * The two field types a column can declare: plain text, or a choice among enum items.
 */
package kd.epm.eb.common.applytemplatecolumn;

/**
 * 列的字段类型
 */
public enum FieldTypeEnum {
    TextField,
    EnumField
}
