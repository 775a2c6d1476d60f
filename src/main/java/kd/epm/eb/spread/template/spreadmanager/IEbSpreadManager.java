/*
 * Read-only view of an opened report's dimension views, its shown and floating members, and its
 * owning process; EbSpreadManager implements it.
 */
package kd.epm.eb.spread.template.spreadmanager;

import java.util.Map;
import java.util.Set;

import kd.epm.eb.common.enums.ProcessTypeEnum;

/**
 * 打开的报表：所用维度视图、展示的各维度成员、浮动行成员及所属流程
 */
public interface IEbSpreadManager {

    /**
     * 维度编码 → 视图 id
     */
    Map<String, Long> getDimemsionViews();

    /**
     * 报表展示的各维度成员编码
     */
    Map<String, Set<String>> getAlldimensionWithMembers();

    /**
     * 浮动行上的各维度成员编码
     */
    Map<String, Set<String>> getFloatMembers();

    /**
     * ReportVarUtil reads any type other than REPORT as a task process.
     */
    ProcessTypeEnum getProcessType();

    /**
     * 报表流程 id（eb_reportprocess）
     */
    Long getProcessId();
}
