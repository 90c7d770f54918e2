/*
 * Opens the questionnaire result form tspr_appfileqacheck as a modal dialog over the given view,
 * passing the application's primary key as appFileId and the check result string as qacheckresult.
 */
package kd.tsc.tspr.business.domain.appfile.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;

/**
 * 问卷结果
 */
public class AppFileQACheckHelper {

    public static void showQACheckInfoPop(IFormView view, DynamicObject appFile, String qaCheckResult) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("tspr_appfileqacheck");
        parameter.setCustomParam("appFileId", appFile.getPkValue());
        parameter.setCustomParam("qacheckresult", qaCheckResult);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        view.showForm(parameter);
    }
}
