/*
 * Turns a work-year count into display text; zero or negative counts get the no-experience text.
 */
package kd.tsc.tsrbs.business.domain.rsm.service;

/**
 * 简历解析辅助
 */
public class ResumeAnalysisHelper {

    /**
     * @return 工作年限的显示文本
     */
    public static String getWorkYearShow(int workYears) {
        return workYears <= 0 ? "无工作经验" : workYears + "年工作经验";
    }
}
