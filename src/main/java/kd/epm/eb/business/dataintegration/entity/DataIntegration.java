/*
 * Gives read-only access to a data integration scheme's DynamicObject through its enabled flag,
 * type and trigger id.
 */
package kd.epm.eb.business.dataintegration.entity;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 数据集成方案：类型（input 采集、output 输出）、是否启用及集成触发器
 */
public class DataIntegration {

    private final DynamicObject dynamicObject;

    private DataIntegration(DynamicObject dynamicObject) {
        this.dynamicObject = dynamicObject;
    }

    public static DataIntegration of(DynamicObject dynamicObject) {
        return new DataIntegration(dynamicObject);
    }

    /**
     * 是否已启用
     */
    public boolean getStatus() {
        // Read from the boolean status field.
        return dynamicObject.getBoolean("status");
    }

    public String getType() {
        return dynamicObject.getString("type");
    }

    /**
     * DataIntegrationInService builds the cache key of its delete-old-data flag from this value.
     */
    public String getTriggerid() {
        return dynamicObject.getString("triggerid");
    }
}
