/*
 * Groups a user's or group's permission rows for one dimension combination. getUsersPermRecord
 * builds it, and batchSavePermRecord writes it back.
 */
package kd.epm.eb.common.permission.pojo;

import java.sql.Timestamp;
import java.util.Map;

import kd.epm.eb.common.permission.enums.PermGroupEnum;

/**
 * 成员权限记录：用户或用户组在体系、业务模型的一个维度（组合）上的权限，明细按行号分组，每行各维度一条
 */
public class DimMembPermRecord {

    /**
     * Main id. Saving deletes and reinserts all rows that carry it.
     */
    private final long id;
    private final Long modelId;
    /**
     * Built in the caller's dimension order without sorting, and used as the dimnums key in
     * queries.
     */
    private final String dimShortNums;
    private final long userId;
    /**
     * May be null as passed in, while queries treat null as 0.
     */
    private final Long bizModelId;
    private final PermGroupEnum permGroup;
    private final Long modifierId;
    private final Timestamp modifyTime;
    /**
     * Null until set, and saving reads it, so it must be set first. Each row array has one slot
     * per dimension, null where no row exists.
     */
    private Map<Integer, DimMembPermDetailRecord[]> allDetailRecords;

    public DimMembPermRecord(long id, Long modelId, String dimShortNums, long userId, Long bizModelId, PermGroupEnum permGroup, Long modifierId, Timestamp modifyTime) {
        this.id = id;
        this.modelId = modelId;
        this.dimShortNums = dimShortNums;
        this.userId = userId;
        this.bizModelId = bizModelId;
        this.permGroup = permGroup;
        this.modifierId = modifierId;
        this.modifyTime = modifyTime;
    }

    public long getId() {
        return id;
    }

    public Long getModelId() {
        return modelId;
    }

    /**
     * 维度短编码串，如 !A!B!
     */
    public String getDimShortNums() {
        return dimShortNums;
    }

    public long getUserId() {
        return userId;
    }

    public Long getBizModelId() {
        return bizModelId;
    }

    public PermGroupEnum getPermGroup() {
        return permGroup;
    }

    public Long getModifierId() {
        return modifierId;
    }

    public Timestamp getModifyTime() {
        return modifyTime;
    }

    /**
     * 行号 → 该行各维度的明细（按维度序号）
     */
    public Map<Integer, DimMembPermDetailRecord[]> getAllDetailRecords() {
        return allDetailRecords;
    }

    public void setAllDetailRecords(Map<Integer, DimMembPermDetailRecord[]> allDetailRecords) {
        this.allDetailRecords = allDetailRecords;
    }
}
