/*
 * Result of checking one report: the report process id, the overall result and one Detail per
 * check. The report owns a private copy of the detail list, while each Detail keeps the message
 * list it is given.
 */
package kd.epm.eb.common.examine.domain.report;

import java.util.ArrayList;
import java.util.List;

import kd.epm.eb.common.examine.enums.ExamineCheckResultEnum;

/**
 * 一张报表的检查结果：总体结果及各条不通过的检查
 */
public class ExamineCheckReport {
    private final Long reportProcessId;
    private final ExamineCheckResultEnum examineCheckResultEnum;
    private final List<Detail> details;

    public ExamineCheckReport(Long reportProcessId, ExamineCheckResultEnum examineCheckResultEnum, List<Detail> details) {
        this.reportProcessId = reportProcessId;
        this.examineCheckResultEnum = examineCheckResultEnum;
        // Because the list is copied, later changes to the caller's list do not reach the report;
        // a null list throws NullPointerException here.
        this.details = new ArrayList<>(details);
    }

    public Long getReportProcessId() {
        return reportProcessId;
    }

    public ExamineCheckResultEnum getExamineCheckResultEnum() {
        return examineCheckResultEnum;
    }

    public List<Detail> getDetails() {
        // Returns the internal copy itself, so changes made through it alter this report.
        return details;
    }

    /**
     * 一条检查的结果：检查规则编码、名称、结果及不通过的数据
     */
    public static class Detail {
        private final String number;
        private final String name;
        private final ExamineCheckResultEnum result;
        private final List<String> messages;

        public Detail(String number, String name, ExamineCheckResultEnum result, List<String> messages) {
            this.number = number;
            this.name = name;
            this.result = result;
            // Stored as given, so the caller must not reuse or change this list after building the
            // Detail.
            this.messages = messages;
        }

        public String getNumber() {
            return number;
        }

        public String getName() {
            return name;
        }

        public ExamineCheckResultEnum getResult() {
            return result;
        }

        public List<String> getMessages() {
            return messages;
        }
    }
}
