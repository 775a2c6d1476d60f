package kd.epm.eb.spread.template;

/**
 * 预算模板模型
 */
public interface ITemplateModel {

    Long getModelId();

    void setModelId(Long modelId);
}
