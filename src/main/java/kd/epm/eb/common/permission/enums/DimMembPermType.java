package kd.epm.eb.common.permission.enums;

/**
 * 维度成员权限类型：各占权限值（permval）中的一位
 */
public enum DimMembPermType {
    READ((byte) 1),
    WRITE((byte) 2),
    GIVE((byte) 4),
    MANAGER((byte) 8),
    /** 含下级：下级成员沿用本成员的权限 */
    DATAPERMEXTENDS((byte) 16);

    private final byte divNum;

    DimMembPermType(byte divNum) {
        this.divNum = divNum;
    }

    public byte getDivNum() {
        return divNum;
    }

    /**
     * 权限值中是否有本类型的权限
     */
    public boolean hasPerm(byte permVal) {
        return (permVal & divNum) != 0;
    }
}
