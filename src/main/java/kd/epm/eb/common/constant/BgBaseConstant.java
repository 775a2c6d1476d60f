package kd.epm.eb.common.constant;

import kd.bos.db.DBRoute;

/**
 * 预算公共常量
 */
public class BgBaseConstant {

    /**
     * 预算库的数据路由
     */
    public static final DBRoute epm = DBRoute.of("epm");
}
