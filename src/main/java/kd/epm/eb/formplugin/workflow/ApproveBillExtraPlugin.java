/*
 * Sets the toolbar of the approve-bill page after data binding. Visibility is decided from
 * page-cache flags, the model's approve parameters and whether the page was opened from the
 * handled list. Later setVisible calls override earlier ones, so the order of steps decides the
 * result. getModelId finds the model from the page cache or the bill's field.
 */
package kd.epm.eb.formplugin.workflow;

import java.util.Arrays;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.epm.eb.business.approvetype.ApproveUtils;
import kd.epm.eb.common.utils.StringUtils;
import kd.epm.eb.formplugin.AbstractBasePlugin;
import kd.epm.eb.formplugin.approveBill.ApproveOptimization;

/**
 * 审核页面，工具栏按钮设置，主要是配置不同场景的按钮显示隐藏
 */
public class ApproveBillExtraPlugin extends AbstractBasePlugin {
    private static final Log log = LogFactory.getLog(ApproveBillExtraPlugin.class);

    @Override
	public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // 设置工作流工具栏是否可见
        String isShowList = this.getPageCache().get("isShowList");
        if (StringUtils.isEmpty(isShowList)) {
            // When the isShowList flag is missing, the whole workflow toolbar panel is hidden.
            log.info("ApproveBillExtraPlugin_afterBindData: isShowList--" + isShowList);
            // 隐藏工作流页面的工具栏
            this.getView().setVisible(false, new String[]{"flexpanelap"});
        }
        // 工具栏不隐藏的情形
        List<String> visibleKeys = Arrays.asList("toolbarap", "btn_open", "btn_export", "viewflowchart", "btn_refresh");
        // These five buttons are always shown, and the three in the next line are always hidden.
        this.getView().setVisible(true, visibleKeys.toArray(new String[5]));
        this.getView().setVisible(false, new String[]{"btn_submit", "btn_cancel", "approve"});
        // 工具栏是否收拢
        String isNeedShrink = this.getPageCache().get("isNeedShrink");
        if (StringUtils.isEmpty(isNeedShrink)) {
            log.info("ApproveBillExtraPlugin_afterBindData: isNeedShrink--" + isNeedShrink);
            // 隐藏审批按钮
            this.getView().setVisible(false, new String[]{"btn_approve"});
        }
        // 没有定义扩展类的情况下，关闭按钮是没有的；
        if(!ApproveUtils.getInstance().isExtClassExist()){
            this.getView().setVisible(false,"btn_close");
        }
        // 控制驳回按钮是否显示
        String billStatus=String.valueOf(this.getModel().getValue("billstatus"));
        boolean rejectOpinion = ApproveUtils.getInstance().getApproveParam(this.getModelId(), "rejectopinion");
        boolean rejectOnReport = ApproveUtils.getInstance().getApproveParam(this.getModelId(), "rejectonreport");
        // 非已办页面进入时才可提交
        boolean isSubmit = !ApproveUtils.getInstance().isFromHasDealPage(this.getView(), billStatus);
        // Example: with rejectopinion off and rejectonreport on, btn_reject is visible but
        // disabled and btn_rejectonreport is visible. Both stay hidden on pages opened from the
        // handled list.
        this.getView().setVisible(isSubmit && (rejectOpinion||rejectOnReport),"btn_reject");
        this.getView().setEnable(isSubmit && rejectOpinion, new String[]{"btn_reject"});
        this.getView().setVisible(isSubmit && rejectOnReport,"btn_rejectonreport");
        // 设置工作流相关按钮可见性
        ApproveOptimization.getInstance().setWfRefBtnVisible(this.getView());
        // 非提交状态，隐藏审批按钮
        if (!isSubmit) {
            // This comes after the workflow button setup, so for pages opened from the handled
            // list it is the final say on the approve button here.
            this.getView().setVisible(false, new String[]{"btn_approve"});
        }
    }


    @Override
    public Long getModelId() {
        // The cached text must parse as a long. Without a cached value, the bill's modelid field
        // must hold a model.
        String modelId = this.getPageCache().get("modelid");
        if (modelId == null) {
            DynamicObject model = (DynamicObject) this.getModel().getValue("modelid");
            return model.getLong("id");
        }
        return Long.valueOf(modelId);
    }
}
