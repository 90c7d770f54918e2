/*
 * Base for a form's header panel: subclasses supply the items to hide, the controls to listen to,
 * the data load, click handling and photo saving. The shared helpers here write the photo, the
 * delivery count and the lock marker, and open candidate pages as modal dialogs. Each helper works
 * only on the view or model passed in, and the class has no instance fields.
 */
package kd.tsc.tsrbd.business.domain.headtemplate;

import java.io.Serializable;
import java.util.List;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.tsc.tspr.business.domain.appfile.AppFileFlowLockHelper;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;

/**
 * 单据头部模板服务
 */
public abstract class AbstractHeaderService implements Serializable {
    private static final long serialVersionUID = 1L;
    protected static final Log logger = LogFactory.getLog(AbstractHeaderService.class);

    public abstract List<String> getHideItemList(IFormView view);

    public abstract List<String> getClickListeners();

    public abstract List<String> getItemClickListeners();

    public abstract void initData(IFormView view);

    public abstract void click(IFormView view, String key);

    public abstract void savePhoto(Object objId, String url);

    protected void setPhoto(IFormView view, String url) {
        view.getModel().setValue("photo", url);
    }

    protected void setPhotoHide(IFormView view, boolean hide) {
        // The flag is inverted because setVisible takes a visible flag: hide=true passes false.
        view.setVisible(!hide, "photo");
    }

    /**
     * 投递数量：该申请简历上的申请单数
     */
    protected void setDeliveryInfo(IDataModel model, long appResId) {
        // Counts every tspr_appfile row pointing at this application resume, the current one
        // included: two applications on one resume set deliverycount to 2.
        model.setValue("deliverycount", ServiceHelperCache.getHrBaseServiceHelper("tspr_appfile")
                .query("id", new QFilter("appres", "=", appResId).toArray()).length);
    }

    /**
     * 候选人信息：有流程锁定时才显示锁定标识
     */
    protected void setStdRsmInfo(IFormView view, long stdRsmId) {
        // Both lock controls are set on every call, shown when a lock record exists and hidden
        // otherwise, so an earlier visible state never lingers.
        view.setVisible(AppFileFlowLockHelper.getFlowLockInfo(stdRsmId) != null, "vectorap11", "labelap11");
    }

    protected void openSuspectedPage(IFormView view, long stdRsmId) {
        openCandidatePage(view, "tstpm_suspectedinfo", stdRsmId);
    }

    protected void openBlacklistInfoPage(IFormView view, long stdRsmId) {
        openCandidatePage(view, "tstpm_blacklistinfo", stdRsmId);
    }

    private void openCandidatePage(IFormView view, String formId, long stdRsmId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.setCustomParam("stdRsmId", stdRsmId);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        view.showForm(parameter);
    }
}
