/*
 * Data permission types, of which only WRITE is declared.
 */
package kd.epm.eb.common.enums;

/**
 * 数据权限类型，与维度成员权限类型（DimMembPermType）同名对应
 */
public enum DataPermTypeEnum {
    WRITE
}
