/*
 * Preset system dimensions, each mapping its number to a member entity and a member table. The
 * lookups by number let callers tell system dimensions from custom ones and find where members are
 * stored. Project and Sandbox share the user-defined member entity and table.
 */
package kd.epm.eb.common.enums;

/**
 * 系统预置维度：维度编码、成员实体及成员表
 */
public enum SysDimensionEnum {
    Entity("Entity", "epm_entitymembertree", "t_eb_structofent"),
    Account("Account", "epm_accountmembertree", "t_eb_structofaccount"),
    BudgetPeriod("BudgetPeriod", "epm_periodmembertree", "t_eb_structofbperiod"),
    Year("Year", "epm_yearmembertree", "t_eb_structoffy"),
    Period("Period", "epm_periodtypemembertree", "t_eb_structofperiod"),
    Currency("Currency", "epm_currencymembertree", "t_eb_structofcurrency"),
    Version("Version", "epm_versionmembertree", "t_eb_structofversion"),
    DataType("DataType", "epm_datatypemembertree", "t_eb_structofdatetype"),
    AuditTrail("AuditTrail", "epm_audittrialmembertree", "t_eb_structofaudittrial"),
    ChangeType("ChangeType", "epm_changetypemembertree", "t_eb_structofchangetype"),
    Metric("Metric", "epm_metricmembertree", "t_eb_structofmetric"),
    InternalCompany("InternalCompany", "epm_icmembertree", "t_eb_structoficentity"),
    Scenario("Scenario", "epm_scenariomembertree", "t_eb_structofscenario"),
    Process("Process", "epm_processmembertree", "t_eb_structofprocess"),
    /**
     * Project and Sandbox use the same entity and table that custom dimensions use, and
     * getMemberTreemodelByNumber relies on this for its fallback.
     */
    Project("Project", "epm_userdefinedmembertree", "t_eb_structofdefined"),
    Sandbox("Sandbox", "epm_userdefinedmembertree", "t_eb_structofdefined");

    private final String number;
    private final String memberTreemodel;
    private final String memberTable;

    SysDimensionEnum(String number, String memberTreemodel, String memberTable) {
        this.number = number;
        this.memberTreemodel = memberTreemodel;
        this.memberTable = memberTable;
    }

    public String getNumber() {
        return number;
    }

    public String getMemberTreemodel() {
        return memberTreemodel;
    }

    public String getMemberTable() {
        return memberTable;
    }

    /**
     * 按编码取系统维度；自定义维度返回 null
     */
    public static SysDimensionEnum getEnumByNumber(String number) {
        // The match is case-sensitive, so "entity" gives null here but gives Entity from
        // getEnumByNumberIgnoreCase; null also gives null.
        for (SysDimensionEnum dim : values()) {
            if (dim.number.equals(number)) {
                return dim;
            }
        }
        return null;
    }

    public static SysDimensionEnum getEnumByNumberIgnoreCase(String number) {
        for (SysDimensionEnum dim : values()) {
            if (dim.number.equalsIgnoreCase(number)) {
                return dim;
            }
        }
        return null;
    }

    /**
     * 是否系统维度；includeProject 为 false 时项目、沙盘不算
     */
    public static boolean include(String number, boolean includeProject) {
        SysDimensionEnum dim = getEnumByNumber(number);
        // "Project" with includeProject false gives false, "Entity" gives true, and an unknown or
        // differently cased number gives false whatever the flag.
        return dim != null && (includeProject || dim != Project && dim != Sandbox);
    }

    /**
     * 维度的成员实体；自定义维度为 epm_userdefinedmembertree
     */
    public static String getMemberTreemodelByNumber(String number) {
        SysDimensionEnum dim = getEnumByNumber(number);
        // Any number that is not a system dimension, null included, resolves to Project's entity,
        // which Sandbox shares.
        return dim == null ? Project.memberTreemodel : dim.memberTreemodel;
    }
}
