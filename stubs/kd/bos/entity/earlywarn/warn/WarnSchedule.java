// Stands in for the platform's early-warning schedule: its message settings and its condition.
package kd.bos.entity.earlywarn.warn;

public class WarnSchedule {
    private final MessageConfig messageConfig;
    private final WarnCondition warnCondition;

    public WarnSchedule(boolean mergeSend, String expression) {
        this.messageConfig = new MessageConfig(mergeSend);
        this.warnCondition = new WarnCondition(expression);
    }

    public MessageConfig getMessageConfig() {
        return messageConfig;
    }

    public WarnCondition getWarnCondition() {
        return warnCondition;
    }

    public static class MessageConfig {
        private final boolean mergeSendMessage;

        MessageConfig(boolean mergeSendMessage) {
            this.mergeSendMessage = mergeSendMessage;
        }

        public boolean isMergeSendMessage() {
            return mergeSendMessage;
        }
    }

    public static class WarnCondition {
        private final FormulaCondition formulaCondition;

        WarnCondition(String expression) {
            this.formulaCondition = new FormulaCondition(expression);
        }

        public FormulaCondition getFormulaCondition() {
            return formulaCondition;
        }
    }

    public static class FormulaCondition {
        private final String expression;

        FormulaCondition(String expression) {
            this.expression = expression;
        }

        public String getExpression() {
            return expression;
        }
    }
}
