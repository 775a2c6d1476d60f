/*
 * Mutable value object for a data-lock case. The ids are set through the constructor, only id has
 * a setter, and member selections are held in four lists.
 */
package kd.epm.eb.formplugin.datalock.bgmddatalockcase;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据固化方案：体系、业务模型、组织视图及各维度所选成员
 */
public class DataLockCase {

    private Long id;
    private String name;
    private Long modelId;
    private Long bizModelId;
    private Long entityViewId;
    /**
     * Each member list starts empty and its getter returns the list itself, so callers fill a case
     * by adding to getPeriods(), getVersions() and the like; none can be null, since nothing
     * reassigns them.
     */
    private List<Long> periods = new ArrayList<>();
    private List<Long> versions = new ArrayList<>();
    private List<Long> datatypes = new ArrayList<>();
    private List<Long> audittrails = new ArrayList<>();

    public DataLockCase(Long id, String name, Long modelId, Long bizModelId, Long entityViewId) {
        this.id = id;
        this.name = name;
        this.modelId = modelId;
        this.bizModelId = bizModelId;
        this.entityViewId = entityViewId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public Long getModelId() {
        return modelId;
    }

    public Long getBizModelId() {
        return bizModelId;
    }

    public Long getEntityViewId() {
        return entityViewId;
    }

    public List<Long> getPeriods() {
        return periods;
    }

    public List<Long> getVersions() {
        return versions;
    }

    public List<Long> getDatatypes() {
        return datatypes;
    }

    public List<Long> getAudittrails() {
        return audittrails;
    }
}
