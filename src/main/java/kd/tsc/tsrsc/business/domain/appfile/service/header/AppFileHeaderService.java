/*
 * Fills and drives the header panel of an application-file form. It reads the application record
 * whose id arrives as the custom parameter "id", writes name, contact, resume and status data into
 * the header model, colours the status badge, and chooses which icons and panels stay hidden.
 * Clicks on registered header controls go through click, which reloads the same record and opens
 * the matching detail, lock, process or questionnaire page. savePhoto writes an uploaded photo URL
 * onto the linked resume and then pushes the change to the standard resume. The status-to-colour
 * table is static and shared by every instance.
 */
package kd.tsc.tsrsc.business.domain.appfile.service.header;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dtx.util.DynamicObjectSerializeUtil;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Label;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tspr.business.domain.appfile.AppFileFlowLockHelper;
import kd.tsc.tspr.business.domain.appfile.AppFileHelper;
import kd.tsc.tspr.business.domain.appfile.service.AppFileQACheckHelper;
import kd.tsc.tspr.common.constants.appfile.AppFileStatusEnum;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;
import kd.tsc.tsrbd.business.domain.headtemplate.AbstractHeaderService;
import kd.tsc.tsrbd.common.kdstring.TSCBaseKDString;
import kd.tsc.tsrbs.business.domain.rsm.entity.AppResumeBo;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeAnalysisHelper;
import kd.tsc.tstpm.business.domain.rsm.common.helper.ResumeBoHelper;
import kd.tsc.tstpm.business.domain.rsm.sr.service.AddResumeService;

import org.apache.commons.lang3.StringUtils;

/**
 * The photo, delivery, candidate-info, suspect and blacklist helpers and the logger used below are
 * not declared here and come from AbstractHeaderService.
 */
public class AppFileHeaderService extends AbstractHeaderService {
    /**
     * 候选人状态对应的背景色与前景色
     */
    private static final Map<String, String> APP_FILE_STATUS_BC = Maps.newHashMapWithExpectedSize(2);
    /**
     * Form id of the modal that shows a candidate's flow-lock record, opened from the lock icons
     * and labels in click.
     */
    private static final String PAGE_LOCKINFOVIEW = "tspr_appfileflowlockinfo";
    private static final long serialVersionUID = -9069089998736724202L;

    static {
        // 在流程中
        APP_FILE_STATUS_BC.put(AppFileStatusEnum.IN_PROCESS.getValue(), "#276FF5,#FFFFFF");
        // 待入职
        APP_FILE_STATUS_BC.put(AppFileStatusEnum.TBEMP.getValue(), "#276FF5,#FFFFFF");
        // 已淘汰
        APP_FILE_STATUS_BC.put(AppFileStatusEnum.OUT.getValue(), "#666666,#FFFFFF");
        // 流程已取消
        APP_FILE_STATUS_BC.put(AppFileStatusEnum.INVALID.getValue(), "#999999,#FFFFFF");
        // 已入职
        APP_FILE_STATUS_BC.put(AppFileStatusEnum.EMPED.getValue(), "#1BA854,#FFFFFF");
        // 已离职
        APP_FILE_STATUS_BC.put(AppFileStatusEnum.ENDEMP.getValue(), "#666666,#FFFFFF");

    }

    /**
     * Returns a fixed list of control keys to hide and, as a side effect, sets photo visibility
     * from the record's status. For example, status "C" is found in "B,C,E,F", so hide becomes
     * true, while "A" is not found and the photo stays shown. With no id parameter the photo is
     * left visible.
     */
    @Override
    public List<String> getHideItemList(IFormView view) {
        // 需要隐藏的图标
        List<String> list = Lists.newArrayListWithExpectedSize(16);
        list.add("flexpanelap73");//黑名单图标
        list.add("flexpanelap10");//推荐图标
        list.add("labelap51");//详细聘用流程
        list.add("flexpanelap26");//并行流程
        list.add("labelap5");//详细邀约流程
        list.add("flexpanelap25");//并行流程
        list.add("flexpanelap12");//同名风险
        list.add("flexpanelap10");//推荐
        list.add("flexpanelap9");//内推
        list.add("flexpanelap11");//重复投递
        list.add("labelap6");//标准候选人
        list.add("flexpanelap7");//投递
        list.add("flexpanelap13");//流程

        boolean hide = false;
        // 获取 本单据 中的申请单id
        Object pkId = view.getFormShowParameter().getCustomParam("id");
        if (null != pkId) {
            final HRBaseServiceHelper appFileHelper = ServiceHelperCache.getHrBaseServiceHelper("tspr_appfile");
            DynamicObject appFile = appFileHelper.queryOne(pkId);
            // 获取单据上申请的状态
            String appFileStatus = appFile.getString("filestatus");
            // 申请单状态属于 B、C、E、F 时隐藏照片
            if ("B,C,E,F".contains(appFileStatus)) {
                hide = true;
            }
        }
        setPhotoHide(view, hide);
        return list;
    }

    /**
     * Registers the header controls whose clicks reach click; several keys share one action, such
     * as labelap and vectorap both opening the suspect page.
     */
    @Override
    public List<String> getClickListeners() {
        return Lists.newArrayList("flexpanelap7"// 投递
                , "labelap", "vectorap" // 可疑
                , "vectorap7" // 重复投递
                , "blacklisticon", "vectorap11", "labelap11", "flexpanelap13" // 黑名单、流程锁定、流程
                , "vectorap6" // 候选人
                , "flexpanelap71" // 面试邀约
                , "labelap1", "vectorap1" // 疑似
                , "vectorap2", "labelap2" // 问卷结果
                , "labelap111", "vectorap112" // 流程锁定
                , "applypositionflex");
    }

    @Override
    public List<String> getItemClickListeners() {
        return null;
    }

    /**
     * Populates the header from the application record named by the id parameter; with no id, only
     * the four controls below are made visible and nothing else changes. Name, number, education,
     * phone, email and channel come straight from the record, while the resume-derived values are
     * written only when a resume is linked.
     */
    @Override
    public void initData(IFormView view) {
        final IDataModel model = view.getModel();
        // 在初始化的时候再出现
        view.setVisible(Boolean.TRUE, "vectorap431", "flexpanelap221", "labelap511", "flexpanelap261");
        final FormShowParameter parameter = view.getFormShowParameter();
        // 获取 本单据 中的申请单id
        Object pkId = parameter.getCustomParam("id");
        if (null != pkId) {
            final HRBaseServiceHelper appFileHelper = ServiceHelperCache.getHrBaseServiceHelper("tspr_appfile");
            DynamicObject appFile = appFileHelper.queryOne(pkId);
            // 申请单状态
            String appFileStatus = appFile.getString("filestatus");
            // The status text is written only for codes the enum knows, and the colours only for
            // codes the colour map holds.
            if (AppFileStatusEnum.getEnum(appFileStatus) != null) {
                // The model field filestatus receives the localized enum text, not the raw status
                // code.
                model.setValue("filestatus", AppFileStatusEnum.getEnum(appFileStatus).getText().loadKDString());
            }
            // 获取背景色与前景色
            String backAndForeColor = APP_FILE_STATUS_BC.get(appFileStatus);
            if (backAndForeColor != null) {
                // Each map value is "background,foreground". For an in-process record,
                // "#276FF5,#FFFFFF" yields split[0] "#276FF5" for the panel flexpanelap14 and
                // split[1] "#FFFFFF" for the status label.
                String[] split = backAndForeColor.split(",");
                Map<String, Object> ctrl = Maps.newHashMapWithExpectedSize(2);
                // 背景色 对应的第一个
                ctrl.put("bc", split[0]);
                view.updateControlMetadata("flexpanelap14", ctrl);
                Map<String, Object> foreColorMap = Maps.newHashMapWithExpectedSize(2);
                // 前景色 对应的第二个
                foreColorMap.put("fc", split[1]);
                view.updateControlMetadata("filestatus", foreColorMap);
            }
            // 姓名
            model.setValue("fullname", appFile.getString("name"));
            // 编号
            model.setValue("number", appFile.getString("number"));
            // The linked resume may be empty, so the photo, gender, experience, position and
            // company blocks below each check it separately.
            DynamicObject resume = appFile.getDynamicObject("appres");
            // 照片
            if (!HRObjectUtils.isEmpty(resume)) {
                setPhoto(view, resume.getString("photo"));
            }
            // 性别
            if (!HRObjectUtils.isEmpty(resume)) {
                DynamicObject gender = resume.getDynamicObject("gender");
                model.setValue("gender", gender);
            }
            // 经验
            if (!HRObjectUtils.isEmpty(resume)) {
                // Working years are stored as a number and turned into display text by
                // ResumeAnalysisHelper before they reach the workexp field.
                int workYearsNum = resume.getInt("workingyears");
                String workYearShow = ResumeAnalysisHelper.getWorkYearShow(workYearsNum);
                model.setValue("workexp", workYearShow);
            }
            // 学历
            model.setValue("highestedu", appFile.getString("highesteducation.name"));
            // 工作职位
            if (!HRObjectUtils.isEmpty(resume)) {
                String recentPosition = resume.getString("recentposition");
                model.setValue("recentposition", recentPosition);
            }
            // 工作公司
            if (!HRObjectUtils.isEmpty(resume)) {
                String recentCompany = resume.getString("recentcompany");
                model.setValue("recentcompany", recentCompany);
                // 若工作公司为空时不显示flex
                if (recentCompany == null) {
                    view.setVisible(false, "flexpanelap32");
                }
            }
            // 手机
            model.setValue("phone", appFile.getString("phone"));
            // 邮箱
            model.setValue("email", appFile.getString("email"));
            // 申请的职位 基础资料对应控件
            DynamicObject position = appFile.getDynamicObject("position");
            if (Objects.nonNull(position)) {
                //职位id存入pageCache中
                view.getPageCache().put("applyposition", position.getString("id"));
                Label applyPositionLabel = view.getControl("applyposition");
                applyPositionLabel.setText(position.getString("name"));
            }
            // 投递渠道类型
            String recrutyp = appFile.getString("recrutyp.name");
            model.setValue("dlychanneltype", recrutyp);
            // 若投递渠道类型为空时,不显示flex
            if (recrutyp == null) {
                view.setVisible(false, "flexpanelap28");
            }
            //投递单数量
            if (!HRObjectUtils.isEmpty(resume)) {
                // Delivery counts are keyed by the resume id, so they are skipped when no resume
                // is linked.
                setDeliveryInfo(model, resume.getLong("id"));
            }
            // 候选人相关信息
            setStdRsmInfo(view, appFile.getLong("stdrsm.id"));
            // 流程按钮
            view.setVisible(false, "flexpanelap72");
            // 推荐
            view.setVisible(false, "flexpanelap711", "flexpanelap7111");
        }
    }

    /**
     * 点击事件
     * @param view
     * @param key
     */
    @Override
    public void click(IFormView view, String key) {

        // Every click reloads the application record by the id parameter and reads its
        // standard-resume id before dispatching, so each branch works on stored data rather than
        // on the header's model values.
        final FormShowParameter parameter = view.getFormShowParameter();
        // 申请单id
        Object pkId = parameter.getCustomParam("id");
        //获取申请单相关信息
        DynamicObject appFile = AppFileHelper.queryOne(Long.parseLong(pkId.toString()));
        // 候选人id
        long stdRsmId = appFile.getLong("stdrsm.id");

        // 重复投递
        if (key.equals("vectorap7")) {
            showRepeatDeliveryPage(view, appFile);
        }
        // 标准人才
        else if (key.equals("vectorap6")) {
            showStdRsmPage(view, stdRsmId);
        }
        //可疑
        else if (StringUtils.equals("labelap", key) || StringUtils.equals("vectorap", key)) {
            openSuspectedPage(view, stdRsmId);
        }
        //疑似黑名单
        else if (StringUtils.equals("vectorap1", key) || StringUtils.equals("labelap1", key)) {
            openBlacklistInfoPage(view, stdRsmId);
        }
        //流程锁定信息
        else if (StringUtils.equals("vectorap11", key) || StringUtils.equals("labelap11", key)
                || "labelap111".equals(key) || "vectorap112".equals(key)) {
            // The lock record is looked up by the standard-resume id. When one exists, it is
            // serialized as a one-element array with its type and passed as the data parameter of
            // the modal lock view; otherwise a data-changed tip is shown.
            DynamicObject flowLockInfo = AppFileFlowLockHelper.getFlowLockInfo(stdRsmId);
            if (flowLockInfo != null) {
                FormShowParameter showParameter = new FormShowParameter();
                showParameter.setFormId(PAGE_LOCKINFOVIEW);
                showParameter.getOpenStyle().setShowType(ShowType.Modal);
                showParameter.setCustomParam("data", DynamicObjectSerializeUtil.serialize(new DynamicObject[]{flowLockInfo}, flowLockInfo.getDynamicObjectType()));
                view.showForm(showParameter);
            } else {
                view.showTipNotification(TSCBaseKDString.dataChangedTip());
            }
        }
        // 流程
        else if (StringUtils.equals("flexpanelap13", key)) {
            showProcessPage(view);
        }
        // 问卷结果
        else if (StringUtils.equals("labelap2", key) || StringUtils.equals("vectorap2", key)) {
            // The questionnaire popup receives the check result held in the parent page's cache
            // under qacheckresult, not in this header's own cache.
            AppFileQACheckHelper.showQACheckInfoPop(view, appFile,view.getParentView().getPageCache().get("qacheckresult"));
        }
    }

    /**
     * 显示流程页
     * @param formView
     */
    private void showProcessPage(IFormView formView) {
        // The process page needs the application id, and its source depends on the host page.
        // Under the interview-evaluation form tsivp_intvevaltask it is that form's appFileId
        // parameter; under any other form it is the id field of the parent model.
        FormShowParameter parentParameter = formView.getParentView().getFormShowParameter();
        final FormShowParameter showParameter = new FormShowParameter();
        if ("tsivp_intvevaltask".equals(parentParameter.getFormId())) {
            // 获取的是面试评价页面的传参
            showParameter.setCustomParam("appFileId", parentParameter.getCustomParam("appFileId"));
        } else {
            final IDataModel model = formView.getParentView().getModel();
            showParameter.setCustomParam("appFileId", model.getValue("id"));
        }
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setFormId("tsrsc_appfileproc");
        formView.showForm(showParameter);
    }

    /**
     * Resolves the resume through the application record's appres.id and loads it from
     * tstpm_srrsm. The URL is stored as its photo only when the URL is non-empty and the resume
     * exists; otherwise the existing photo is kept and nothing is written.
     */
    @Override
    public void savePhoto(Object objId, String url) {
        // 获取的申请单
        final HRBaseServiceHelper appFileHelper = ServiceHelperCache.getHrBaseServiceHelper("tspr_appfile");
        DynamicObject appFile = appFileHelper.queryOne(objId);

        // 保存到简历
        final HRBaseServiceHelper serviceHelper = ServiceHelperCache.getHrBaseServiceHelper("tstpm_srrsm");
        long rsmId = appFile.getLong("appres.id");
        logger.info("AppFileHeadEdit.afterUpload.setPicToAppRes.rsmId:{}", rsmId);

        DynamicObject appRes = serviceHelper.loadSingle(rsmId);
        if (!HRStringUtils.isEmpty(url) && appRes != null) {
            // url为空的情况不设置photo的值，保留原来的值
            appRes.set("photo", url);
            serviceHelper.updateOne(appRes);

            // 标准简历
            AppResumeBo appResumeBo = new AppResumeBo(appRes);
            ResumeBoHelper.loadAllListData(appResumeBo);
            AddResumeService.diffUpdateStandResume(appRes.getLong("stdrsm"), appResumeBo);
        }

    }

    /**
     * 跳转至重复申请页面
     */
    private void showRepeatDeliveryPage(IFormView view, DynamicObject dataEntity) {

        final FormShowParameter showParameter = new FormShowParameter();
        // The repeat count is queried first because it forms part of the page id and is also
        // passed as repeatdelnum.
        int repeatDeliveryCount = AppFileHelper.queryRepeatDeliveryCount(dataEntity.getLong("id"));

        // 设置pageId
        showParameter.setPageId(view.getPageId() + "repeatdelnum" + repeatDeliveryCount);
        showParameter.setFormId("tstpm_rdeliverylist");
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setCustomParam("id", dataEntity.getLong("id"));
        showParameter.setCustomParam("number", dataEntity.getString("number"));
        showParameter.setCustomParam("fullname", dataEntity.getString("name"));
        // 设置职位id
        DynamicObject position = dataEntity.getDynamicObject("position");
        // The recruitment position parameter is set only when the record has a position.
        if (position!=null) {
            showParameter.setCustomParam("recruposi", position.getLong("id"));
        }
        // 重复投递数量
        showParameter.setCustomParam("repeatdelnum", repeatDeliveryCount);
        view.showForm(showParameter);
    }

    /**
     * 跳转至标准人才页面
     *
     * @param view
     * @param stdRsmId
     */
    private void showStdRsmPage(IFormView view, long stdRsmId) {
        // Opens the candidate detail page in a new main tab for the standard resume, with type "1"
        // and business app tsrsc as fixed parameters.
        FormShowParameter parameter = new FormShowParameter();
        // 候选人管理-候选人详情页面
        parameter.setFormId("tstpm_candidate_detail");
        // 传入的是标准简历id
        parameter.setCustomParam("id", stdRsmId);
        parameter.setCustomParam("type", "1");
        parameter.setCustomParam("bizappid", "tsrsc");
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        view.showForm(parameter);
    }
}
