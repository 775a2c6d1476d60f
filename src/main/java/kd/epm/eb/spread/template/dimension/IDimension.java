/*
 * Read-only view of a template dimension, which TemplateModelJSONUtil writes to JSON and reads
 * back.
 */
package kd.epm.eb.spread.template.dimension;

/**
 * 模板中的维度
 */
public interface IDimension {
    long getId();

    String getName();

    String getNumber();

    /**
     * 成员实体
     */
    String getMemberModel();

    int getDSeq();
}
