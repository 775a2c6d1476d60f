/*
 * Holds one cell of a permission record, meaning one dimension of one row, with the row's
 * permission bits.
 */
package kd.epm.eb.common.permission.pojo;

/**
 * 成员权限明细：权限记录中一行的某个维度上的成员或属性值，及该行的权限值
 */
public class DimMembPermDetailRecord {

    /**
     * Id of the owning record, which is the main id shared by all its rows.
     */
    private final long mainId;
    /**
     * Row id, written as fid on save.
     */
    private final long entryId;
    private final Long memberId;
    /**
     * The only mutable field. It holds bit flags as in DimMembPermType and is stored as the
     * permval column.
     */
    private byte permVal;
    private final int seq;
    private final boolean member;
    private final int dimIndex;

    public DimMembPermDetailRecord(long mainId, long entryId, Long memberOrPropId, byte permVal, int seq, boolean isMember, int dimIndex) {
        this.mainId = mainId;
        this.entryId = entryId;
        this.memberId = memberOrPropId;
        this.permVal = permVal;
        this.seq = seq;
        this.member = isMember;
        this.dimIndex = dimIndex;
    }

    public long getMainId() {
        return mainId;
    }

    public long getEntryId() {
        return entryId;
    }

    /**
     * 成员 id，属性值时为属性值 id
     */
    public Long getMemberId() {
        return memberId;
    }

    public byte getPermVal() {
        return permVal;
    }

    public void setPermVal(byte permVal) {
        this.permVal = permVal;
    }

    public int getSeq() {
        return seq;
    }

    public boolean isMember() {
        return member;
    }

    /**
     * 所在维度在记录维度组合中的序号
     */
    public int getDimIndex() {
        return dimIndex;
    }
}
