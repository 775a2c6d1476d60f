/*
 * Runs the inherited approval-bill submit from Excel. doSubMit builds a spread container, attaches
 * a view built around it, caches the serialized report info under "rptinfo", then calls submitBill
 * and returns the container. getApproveBill reads that cached info back. The listener, new-data,
 * bail-org and approval-description hooks are overridden as no-ops.
 */
package kd.epm.eb.formplugin.excel.submit;

import java.util.EventObject;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.epm.eb.common.approveBill.Entity.ApproveBillSubMitInfo;
import kd.epm.eb.common.utils.ObjectSerialUtil;
import kd.epm.eb.formplugin.approveBill.DimRangeSelect;
import kd.epm.eb.formplugin.excel.ExcelApiCommon;
import kd.epm.eb.formplugin.excel.report.ExcelSpreadContainer;

import org.apache.commons.lang3.StringUtils;

/**
 * Excel端提交审批单时的维度范围选择
 */
public class ExcelDimRangeSelect extends DimRangeSelect {

    /**
     * The empty body skips the inherited listener registration.
     */
    @Override
    public void registerListener(EventObject e) {
    }

    @Override
    public void afterCreateNewData(EventObject e) {
    }

    protected ApproveBillSubMitInfo getApproveBill(){
        String rptInfoCache = this.getPageCache().get("rptinfo");
        // A missing or empty cache entry throws a business exception instead of deserializing
        // nothing.
        if(StringUtils.isEmpty(rptInfoCache)){
            throw new KDBizException(ResManager.loadKDString("没有可供生成审批单的信息。", "ExcelDimRangeSelect_1", "epm-eb-formplugin"));
        }
        // The cast fails if the cached bytes hold another type.
        return (ApproveBillSubMitInfo) ObjectSerialUtil.deSerializedBytes(rptInfoCache);
    }


    @Override
    protected void submitBill() {
        super.submitBill();
    }

    /**
     * 预调用提交
     */
    public ExcelSpreadContainer doSubMit(String rptinfo){
        // The view is built around this container, and the container is what the caller gets back
        // once submitBill finishes.
        ExcelSpreadContainer spreadContainer = new ExcelSpreadContainer();
        this.setView(ExcelReportSubMitCommon.iniFormView(ExcelApiCommon.getPageCacheId("bgm_dimrangeselect"), "bgm_dimrangeselect", spreadContainer));
        // This is the key that getApproveBill reads, so an empty rptinfo makes getApproveBill
        // throw.
        getPageCache().put("rptinfo",rptinfo);
        this.submitBill();
        return spreadContainer;
    }

    /**
     * The empty body adds no bail organisations to the submit info.
     */
    @Override
    protected void addBailOrg(ApproveBillSubMitInfo rptInfo) {
    }

    @Override
    protected void addApproveDesc(OperateOption op) {
    }
}
