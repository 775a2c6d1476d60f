/*
 * Builds budget control warning messages for the mobile client and chooses their YZJ public
 * account. Both builders turn their records into an array for getMessage, which puts the distinct
 * record ids into a mobile form URL. The account number comes from a log sign group.
 */
package kd.epm.eb.formplugin.control.budgetwarnning;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.earlywarn.EarlyWarnContext;
import kd.bos.entity.earlywarn.warn.EarlyWarnMessageInfo;
import kd.bos.entity.earlywarn.warn.YzjPublicNumberInfo;
import kd.bos.entity.earlywarn.warn.plugin.IEarlyWarnMessageHandler;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.url.UrlService;
import kd.epm.eb.common.utils.JSONUtils;
import kd.epm.eb.common.utils.LogSignHelper;
import kd.epm.eb.common.utils.StringUtils;

/**
 * 预算控制预警 消息插件
 */
public class ControlWarningMessageHandlerPlugin implements IEarlyWarnMessageHandler {

    private static final Log log = LogFactory.getLog(ControlWarningMessageHandlerPlugin.class);

    @Override
    public EarlyWarnMessageInfo singleMessageBuilder(DynamicObject dataObject, EarlyWarnContext earlyWarnContext) {
        if (dataObject == null) {
            return new EarlyWarnMessageInfo();
        }
        return getMessage(new DynamicObject[]{dataObject});
    }

    @Override
    public EarlyWarnMessageInfo mergeMessageBuilder(EarlyWarnContext earlyWarnContext) {
        // Null or empty warn data gives an empty message, not a URL with no ids.
        if (earlyWarnContext.getWarnDataList() == null || earlyWarnContext.getWarnDataList().isEmpty()) {
            return new EarlyWarnMessageInfo();
        }
        return getMessage(earlyWarnContext.getWarnDataList().toArray(new DynamicObject[0]));
    }

    public EarlyWarnMessageInfo getMessage(DynamicObject[] objects) {
        EarlyWarnMessageInfo msg = new EarlyWarnMessageInfo();

        if (objects == null || objects.length == 0) {
            return msg;
        }

        // Ids are collected into a set, so repeated records collapse: ids 7, 8 and 7 become {7,
        // 8}, and their joined order is not fixed.
        Set<Long> ids = Arrays.stream(objects).map(o-> o.getLong("id")).collect(Collectors.toSet());

        String idsKey = StringUtils.join(ids, ",");

        String domainUrl  = UrlService.getDomainContextUrl();
        // Ensures there is a separator before the relative path; a domain URL that already ends in
        // a slash is left unchanged.
        if (!domainUrl.endsWith("/")) {
            domainUrl += "/";
        }
        String accountId = RequestContext.get().getAccountId();
        String mobUrl = domainUrl + "integration/yzjShareOpen.do?accountId=" + accountId;
        mobUrl += "&appId=bgc&mb_formId=bgc_warning_layout_mb&" + "warningid" +"=" + idsKey;
        // Only the mobile content URL is set on the message; no other field is filled here.
        msg.setMobContentUrl(mobUrl);
        return msg;
    }


    @Override
    public YzjPublicNumberInfo getYZJMessagePublicNumber(List<YzjPublicNumberInfo> publicNumberInfos) {

        if (publicNumberInfos == null){
            return null;
        }
        String yzjPubNumber = getYZJPubNumber();

        for (YzjPublicNumberInfo publicNumberInfo : publicNumberInfos) {
            // The first entry whose number equals the configured one wins; the comparison is exact
            // and case sensitive.
            if (publicNumberInfo.getPubNumber().equals(yzjPubNumber)) {
                //若配置了指定公共号，则从预警方案公共号集合中获取
                return publicNumberInfo;
            }
        }
        return null;
    }


    /**
     * Reads the public account number from the first entry of the log sign group
     * ControlWaringYZJPubNumber, keeping systempubacc when the group is empty or missing.
     */
    protected String getYZJPubNumber() {

        //云之家公共号，默认为系统公共号
        String yzjPubNumber = "systempubacc";

        try {
            Set<String> logSigns = LogSignHelper.getLogSignByGropNum("ControlWaringYZJPubNumber");
            log.info("budget-control-warning-log : ControlWarningMessageHandlerPlugin-ControlWaringYZJPubNumber" + JSONUtils.toString(logSigns));
            if (logSigns != null && !logSigns.isEmpty()) {

                yzjPubNumber = logSigns.iterator().next();
            }

        } catch (Throwable ex) {

            // Any failure while reading the group is logged at info level, and the default stays.
            log.info("budget-control-warning-log : ControlWarningMessageHandlerPlugin-ControlWaringYZJPubNumber" + ex);
        }

        // An empty configured entry also falls back to systempubacc.
        if (StringUtils.isEmpty(yzjPubNumber)) {
            yzjPubNumber = "systempubacc";
        }
        return yzjPubNumber;
    }


}
