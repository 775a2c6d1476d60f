package kd.epm.eb.formplugin.dataModelTrans.entity;

/**
 * 体系引出的体系级参数
 */
public class ModelParam {
}
