package kd.epm.eb.formplugin.dataModelTrans.specialfeild.mainsub;

/**
 * 主子体系引出的特殊字段参数
 */
public class DMMainSubExportParam {
}
