/*
 * Copies a delivery file's resume (arf) data and attachments into the hcf candidate service.
 * updateArfToCandidate looks up the app file and its candidate, builds a sync map from the resume
 * header plus every entry collection, sends it to saveOrUpdateCandidate, then calls
 * updateArfAttachmentToHcf. The attachment step drops resume attachments whose custom file name
 * equals an offer attachment description, clears the candidate base-info attachments and uploads
 * what remains. getAppArfBo, loadAllListData and getRsmList must run in that order: the header is
 * loaded first, then each configured entry collection is filtered by the header id.
 */
package kd.tsc.tsrsc.business.domain.arf.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tspr.business.domain.appfile.AppFileHelper;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;
import kd.tsc.tsrbd.common.enums.ThirdPartSystemEnum;
import kd.tsc.tstpm.business.domain.rsm.arf.ARFAttachmentHelper;
import kd.tsc.tstpm.business.domain.rsm.common.entity.AppArfBo;

/**
 * 用途 :同步arf到hcf中
 */
@Deprecated
public class SyncHcfHelper {
    
    private static final Log logger = LogFactory.getLog(SyncHcfHelper.class);

    /**
     * Key read from each offer attachment map; its value is compared with the resume attachment's
     * customfilename to detect duplicates.
     */
    public static final String DESCRIPTION = "description";
    public static final String CUSTOMFILENAME = "customfilename";
    /**
     * Value sent under the apply key of the candidate sync map.
     */
    public static final String ARF = "arf";
    
    private static String[] SUBPAGES = {
            "tstpm_arfcertificates", //证书信息
            "tstpm_arfrsmawrhon", //荣誉奖励
            "tstpm_arfrsmeduexp", //教育经历
            "tstpm_arfrsminterexp", //实习经历
            "tstpm_arfrsmlangabl", //语言能力
            "tstpm_arfrsmprjexp", //项目经历
            "tstpm_arfrsmworkexp", //工作经历
    };

    /**
     * 同步履历信息到候选人
     * @param appfileId 投递档案id
     * @param isAdd 候选人不存在时是否新增
     * @return 是否已同步
     */
    public static boolean updateArfToCandidate(Long appfileId, Boolean isAdd) {
        // Loads only the resume reference, number and name; number is passed together with the id
        // to find the candidate.
        DynamicObject appFile = AppFileHelper.queryOne(appfileId, "arfrsm, number, name");
        DynamicObject candidate = (DynamicObject) HRMServiceHelper.invokeBizService("hrmp", "hcf", "IHCFService","getCandidateByNumberAppFileId", new Object[]{appFile.getString("number"), appfileId});
        // With isAdd false a missing candidate stops the sync and returns false; with isAdd true
        // the sync continues whether or not a candidate was found.
        if(!isAdd && candidate == null) //判断是否需要同步数据
            return false;
        long arfId = appFile.getLong("arfrsm.id");
        Map<String, Object> candidateSyncVo = generateCandidateSyncVO(appFile, arfId);
        // Null means no tstpm_arfrsm record exists for arfId, so nothing is sent and no
        // attachments are touched.
        if ( candidateSyncVo == null) {
            return false;
        }
        HRMServiceHelper.invokeBizService("hrmp", "hcf", "IHCFService","saveOrUpdateCandidate", new Object[]{candidateSyncVo});
        // Attachments sync only after the candidate save, and that method looks the candidate up
        // again by app file id alone.
        updateArfAttachmentToHcf(appfileId, isAdd);
        return true;
    }
    
    /**
     * 更新arf附件到hcf
     * @param appfileId 投递档案id
     * @param isAdd 候选人不存在时是否新增
     */
    public static void updateArfAttachmentToHcf(Long appfileId, Boolean isAdd){
        // Number is null here, so the lookup relies on appfileId only.
        DynamicObject candidate = (DynamicObject) HRMServiceHelper.invokeBizService("hrmp", "hcf", "IHCFService","getCandidateByNumberAppFileId", new Object[]{null, appfileId});
        if(!isAdd && candidate == null) //判断是否需要同步数据
            return ;
        DynamicObject[] arfAttachs = ARFAttachmentHelper.getInstance().getArfAttachmentInfoByAppfileId(appfileId);
        logger.info("get arfAttachs success {}",(Object) arfAttachs);
        // A null array ends the method before any existing base-info attachment is removed.
        if(null == arfAttachs){ //没有arf附件时不同步
            return;
        }
        // Asks the tso attachment service for the offer attachments of this app file.
        List<Map<String,Object>> offerAttachs = (List<Map<String,Object>>)DispatchServiceHelper.invokeBizService("tsc", "tso", "attachmentServiceApi", "getOfferAttachmentList", new Object[]{appfileId ,1000});
        logger.info("get offerAttachs success {}",offerAttachs);
        List<DynamicObject> attachs = new ArrayList<>();
        if(offerAttachs != null){
            // An arf attachment is kept only if no offer description equals its customfilename;
            // e.g. offer descriptions {a.pdf} and arf names {a.pdf, b.pdf} keep only b.pdf.
            for(DynamicObject arfAttach : arfAttachs){
                boolean inOffer = false;
                //只同步offer附件中没有的arf附件，去重
                for(Map<String,Object> offerAttach : offerAttachs){
                    logger.info("get descAttachs success {}/{}",offerAttach.get(DESCRIPTION),arfAttach.getString(CUSTOMFILENAME));
                    // String.valueOf turns a missing description into the text "null", so it
                    // matches only a file with that exact name.
                    if(HRStringUtils.equals(String.valueOf(offerAttach.get(DESCRIPTION)), arfAttach.getString(CUSTOMFILENAME)))
                        inOffer = true;
                }
                if(!inOffer){
                    attachs.add(arfAttach);
                }
            }
        }else{
            // Without an offer list every arf attachment is uploaded; the clone keeps the list
            // separate from the helper's array.
            attachs = Arrays.asList(arfAttachs.clone());
        }

        Long candidateId = candidate.getLong("id");
        DynamicObject baseInfoDyn = (DynamicObject) HRMServiceHelper.invokeBizService("hrmp", "hcf", "IHCFService", "getCurrentCanBaseInfoByCandidateId", new Object[]{candidateId});
        // Removes the attachments currently on the candidate base-info record before uploading, so
        // repeated syncs replace the set instead of adding to it.
        AttachmentServiceHelper.remove("hcf_canbaseinfo", baseInfoDyn.getPkValue());
        for(DynamicObject attach : attachs){
            // The upload target is the base-info primary key parsed to a long.
            HRMServiceHelper.invokeBizService("hrmp", "hcf", "IHCFService", "uploadAttachment", new Object[]{Long.parseLong(baseInfoDyn.getPkValue().toString()), attach});
        }

    }

    /**
     * 组装数据，生成候选人同步数据
     * @param appFile 同步原始数据
     * @return 候选人同步数据
     */
    private static Map<String, Object> generateCandidateSyncVO(DynamicObject appFile, Long arfId) {
        // The header must load first because the entry queries filter by its id.
        AppArfBo appArfBo = getAppArfBo(arfId);
        logger.info("generateCandidateSyncVO appArfBo is");
        if (appArfBo == null) {
            return null;
        }
        // Fills the entry map before its values are copied below.
        loadAllListData(appArfBo);
        DynamicObjectCollection dynColl = new DynamicObjectCollection();
        dynColl.add(appArfBo.getRsm());
        Map<String, DynamicObjectCollection> dyoCollMap = appArfBo.getDyoCollMap();
        // Copying into a new list lets the header collection be appended as the last element
        // without changing the map; e.g. three entry collections give a list of four.
        List<DynamicObjectCollection> dynCollList = dyoCollMap.values().stream().collect(Collectors.toList());
        dynCollList.add(dynColl);

        Long appFileId = appFile.getLong("id");
        String number = appFile.getString("number");
        String name = appFile.getString("name");

        // The number is stored under both number and billNo.
        Map<String, Object> candidateSyncMap = new HashMap<>(16);
        candidateSyncMap.put("apply", ARF);
        candidateSyncMap.put("name", name);
        candidateSyncMap.put("number", number);
        candidateSyncMap.put("billNo", number);
        candidateSyncMap.put("dynCollList", dynCollList);
        candidateSyncMap.put("appFileId", appFileId);

        logger.info("generateCandidateSyncVO candidateSyncVo is");
        return candidateSyncMap;
    }

    /**
     * 根据arf主键构建AppArfBo
     * @param arfId arf主键
     * @return 不存在时返回null
     */
    public static AppArfBo getAppArfBo(Long arfId) {
        // A missing record yields null rather than an empty AppArfBo.
        DynamicObject arfDt = ServiceHelperCache.getHrBaseServiceHelper("tstpm_arfrsm").queryOne(arfId);
        return arfDt != null ? new AppArfBo(arfDt) : null;
    }

    /**
     * 批量加载到arf 所有的map集合
     * @param appArfBo
     */
    public static void loadAllListData(AppArfBo appArfBo) {
        //从mtdobjtable 中获取arf表单的所有分录信息
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("tsrbd_mtdobjtable");
        // Selects non-main entities for form type 7, recruitment type 1020 and the MK ecosystem;
        // each match's entitykey names one entry entity.
        QFilter qFilter = new QFilter("formtype", "=", "7");
        qFilter.and("recrutyp", "=", 1020L);
        qFilter.and("ecosystem", "=", ThirdPartSystemEnum.MK.getTpSys()); //mk系统中
        qFilter.and("ismainentity", "=", false);
        DynamicObject[] arfListData = hrBaseServiceHelper.query("entitykey", qFilter.toArray());
        // Each entity key becomes one entry in the AppArfBo, filled by getRsmList; an empty query
        // leaves the map unchanged.
        for (DynamicObject dynamicObject : arfListData) {
            //加载arf数据
            appArfBo.setEntry(dynamicObject.getString("entitykey"), getRsmList(appArfBo, dynamicObject.getString("entitykey")));
        }
        logger.info("get arfListData success {} {}",arfListData, appArfBo);
    }

    /**
     * 获取分录数据
     * @param appArfBo
     * @param entityKey
     * @return
     */
    public static DynamicObjectCollection getRsmList(AppArfBo appArfBo, String entityKey) {
        DynamicObject rsm = appArfBo.getRsm();
        // A missing header, id 0 or a header not loaded from the database gives an empty
        // collection, so callers always receive a non-null result.
        if (rsm == null || rsm.getLong("id") == 0L || !rsm.getDataEntityState().getFromDatabase()) {
            return new DynamicObjectCollection();
        }
        long rsmId = rsm.getLong("id");
        // Entry rows refer to their resume through the rsm field.
        QFilter qFilter = new QFilter("rsm", "=", rsmId);
        // Loads full rows of entityKey whose rsm field equals the header id.
        DynamicObject[] entries = ServiceHelperCache.getHrBaseServiceHelper(entityKey)
                .loadDynamicObjectArray(entityKey, qFilter.toArray());
        DynamicObjectCollection entryList = new DynamicObjectCollection();
        entryList.addAll(Arrays.asList(entries));
        return entryList;
    }

}
