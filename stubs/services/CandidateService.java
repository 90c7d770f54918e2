// Replacement for the HR candidate service (IHCFService) of the host's HR cloud, working on the shared store:
// candidates (hcf_candidate), their current base info (hcf_canbaseinfo), entry rows and attachments.
package services;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.Store;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class CandidateService {
    private final HRBaseServiceHelper candidates = new HRBaseServiceHelper("hcf_candidate");
    private final HRBaseServiceHelper baseInfos = new HRBaseServiceHelper("hcf_canbaseinfo");

    /** The candidate of the application, and of the number when one is given. */
    public DynamicObject getCandidateByNumberAppFileId(String number, Long appFileId) {
        QFilter filter = new QFilter("appfile", "=", appFileId);
        return candidates.loadDynamicObject(number == null ? filter : filter.and("number", "=", number));
    }

    /** Creates or updates the candidate; the last collection holds the resume record, the others its entry rows. */
    @SuppressWarnings("unchecked")
    public void saveOrUpdateCandidate(Map<String, Object> candidateSyncVo) {
        Long appFileId = (Long) candidateSyncVo.get("appFileId");
        DynamicObject candidate = getCandidateByNumberAppFileId(null, appFileId);
        candidate = candidate == null ? candidates.generateEmptyDynamicObject() : candidate;
        for (String key : new String[]{"name", "number", "billNo", "apply"}) {
            candidate.set(key, candidateSyncVo.get(key));
        }
        candidate.set("appfile", appFileId);
        long candidateId = candidates.saveOne(candidate).getLong("id");
        List<DynamicObjectCollection> collections = (List<DynamicObjectCollection>) candidateSyncVo.get("dynCollList");
        DynamicObject baseInfo = getCurrentCanBaseInfoByCandidateId(candidateId);
        baseInfo = baseInfo == null ? baseInfos.generateEmptyDynamicObject() : baseInfo;
        Object baseInfoId = baseInfo.getPkValue();
        baseInfo.putAll(collections.get(collections.size() - 1).get(0));
        baseInfo.set("id", baseInfoId);
        baseInfo.set("candidate", candidateId);
        baseInfos.saveOne(baseInfo);
        Store.delete("hcf_canentry", new QFilter("candidate", "=", candidateId));
        for (DynamicObjectCollection entries : collections.subList(0, collections.size() - 1)) {
            for (DynamicObject entry : entries) {
                Store.write("hcf_canentry", copy(entry, "candidate", candidateId));
            }
        }
    }

    public DynamicObject getCurrentCanBaseInfoByCandidateId(Long candidateId) {
        return baseInfos.loadDynamicObject(new QFilter("candidate", "=", candidateId));
    }

    public void uploadAttachment(Long baseInfoId, DynamicObject attachment) {
        DynamicObject uploaded = copy(attachment, "entitynum", "hcf_canbaseinfo");
        uploaded.set("interid", baseInfoId);
        Store.write("bos_attachment", uploaded);
    }

    private static DynamicObject copy(DynamicObject record, String property, Object value) {
        DynamicObject copy = new DynamicObject(null);
        copy.putAll(record);
        copy.set("id", 0L);
        copy.set(property, value);
        return copy;
    }
}
