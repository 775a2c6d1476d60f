/*
 * Serializable function definition holding model and business model ids plus step data keyed by
 * step key string. The enum overload of getStepData resolves to the same string key, so data
 * stored with putStepData("memberFilter", ...) is found through FunctionStepEnum.MEMBERFILTER.
 */
package kd.epm.eb.common.analysereport.pojo.functions;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import kd.epm.eb.common.analysereport.constants.FunctionStepEnum;
import kd.epm.eb.common.analysereport.pojo.functions.steps.FunctionStepData;

/**
 * 分析报告函数：所属体系、业务模型及各步骤的数据
 */
public class Function implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long modelId;
    private Long busModelId;
    /**
     * Putting the same key twice replaces the earlier step, and a key never put returns null.
     */
    private final Map<String, FunctionStepData> stepDatas = new HashMap<>(8);

    public Long getModelId() {
        return modelId;
    }

    public void setModelId(Long modelId) {
        this.modelId = modelId;
    }

    public Long getBusModelId() {
        return busModelId;
    }

    public void setBusModelId(Long busModelId) {
        this.busModelId = busModelId;
    }

    public FunctionStepData getStepData(String stepKey) {
        return stepDatas.get(stepKey);
    }

    public FunctionStepData getStepData(FunctionStepEnum step) {
        return getStepData(step.getKey());
    }

    public void putStepData(String stepKey, FunctionStepData stepData) {
        stepDatas.put(stepKey, stepData);
    }
}
