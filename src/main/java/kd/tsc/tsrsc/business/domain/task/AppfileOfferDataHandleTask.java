/*
 * One-off repair job that fills empty offer and induction links on application files in
 * tsrsc_appfile_viewmabr. It first finds files whose offer id is 0 or null, loads their undeleted
 * offers in the listed statuses from tso_somk_offerbase and links each file to one of them. It
 * then finds files whose induction link is 0 or null and links them to records from
 * tso_inductioninfo. An exception is logged and leaves the job active for its next run; a run that
 * ends without one disables its own job and schedule.
 */
package kd.tsc.tsrsc.business.domain.task;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.ScheduleManager;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.tsc.tso.common.enums.offer.status.OfferStatus;
import kd.tsc.tsrbs.common.enums.DeleteEnum;

public class AppfileOfferDataHandleTask extends AbstractTask {

    private static final Log LOGGER = LogFactory.getLog(AppfileOfferDataHandleTask.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        boolean success = true;
        try {
            HRBaseServiceHelper appfileServiceHelper = new HRBaseServiceHelper("tsrsc_appfile_viewmabr");
            // A missing reference can appear as id 0 or as null, so both are matched.
            QFilter offerQfilter = new QFilter("offer.id", "=", 0L)
                    .or(new QFilter("offer.id", "is null", null));
            DynamicObject[] appfileDys =
                    appfileServiceHelper.query("id,offer.id,offerletter.id", new QFilter[] {offerQfilter});
            if (HRArrayUtils.isNotEmpty(appfileDys)) {
                // Offers for all empty-link files are fetched in one query and matched to files in
                // memory below.
                HRBaseServiceHelper offerServiceHelper = new HRBaseServiceHelper("tso_somk_offerbase");
                // 只处理指定状态（含作废）的Offer
                List<Long> statusIds = new ArrayList<>(4);
                statusIds.add(OfferStatus.PRE_APPLY.getCode());
                statusIds.add(OfferStatus.APPLYING.getCode());
                statusIds.add(OfferStatus.APPLY_PASS.getCode());
                statusIds.add(OfferStatus.APPLY_TERM.getCode());
                statusIds.add(OfferStatus.ALR_DISCARD.getCode());
                // Discarded offers are loaded too, so a file with no live offer can still fall
                // back to one.
                QFilter offerStatusQfilter = new QFilter("status.id", "in", statusIds);
                List<Long> appfileIds =
                        Arrays.stream(appfileDys).map(dy -> dy.getLong("id")).collect(Collectors.toList());
                QFilter appfileIdsQfilter = new QFilter("appfile.id", "in", appfileIds);
                QFilter deleteQfilter = new QFilter("isdelete", "=", DeleteEnum.NO_DELETE.getCode());
                DynamicObject[] offerDys = offerServiceHelper.query("id,status.id,appfile.id,offerletter.id,isdelete",
                        new QFilter[] {offerStatusQfilter, appfileIdsQfilter, deleteQfilter});
                if (HRArrayUtils.isNotEmpty(offerDys)) {
                    DynamicObjectCollection appfileCol = new DynamicObjectCollection();
                    // Each file gets at most one offer: the first live offer in query order, else
                    // the discarded offer with the highest id; a file with neither is left out of
                    // the update. Example: file 7 with only discarded offers 101 and 105 is linked
                    // to 105 and that offer's letter.
                    Arrays.stream(appfileDys).forEach(appfileDy -> {
                        // 找出有效(非作废)的Offer
                        List<DynamicObject> effectOfferDys = Arrays.stream(offerDys)
                                .filter(dy -> dy.getLong("appfile.id") == appfileDy.getLong("id")
                                        && dy.getLong("status.id") != OfferStatus.ALR_DISCARD.getCode())
                                .collect(Collectors.toList());
                        if (CollectionUtils.isNotEmpty(effectOfferDys)) {
                            // 关联有效的第一个Offer
                            appfileDy.set("offer", effectOfferDys.get(0).get("id"));
                            appfileDy.set("offerletter", effectOfferDys.get(0).get("offerletter.id"));
                            appfileCol.add(appfileDy);
                        } else {
                            // 找出作废的Offer
                            List<DynamicObject> discardOfferDys = Arrays.stream(offerDys)
                                    .filter(
                                            dy -> dy.getLong("appfile.id") == appfileDy.getLong("id")
                                                    && dy.getLong("status.id") == OfferStatus.ALR_DISCARD.getCode())
                                    .sorted(Comparator.comparingLong(dy -> dy.getLong("id"))).collect(Collectors.toList());
                            // 获取最后一个作废Offer
                            if (CollectionUtils.isNotEmpty(discardOfferDys)) {
                                appfileDy.set("offer", discardOfferDys.get(discardOfferDys.size() - 1).get("id"));
                                appfileDy.set("offerletter",
                                        discardOfferDys.get(discardOfferDys.size() - 1).get("offerletter.id"));
                                appfileCol.add(appfileDy);
                            }
                        }
                    });
                    if (appfileCol.size() > 0) {
                        // Only files that received an offer are written back, in one batch.
                        appfileServiceHelper.update(appfileCol.toArray(new DynamicObject[] {}));
                    }
                }
                // This pass sits inside the outer check, so it runs only when some file had an
                // empty offer link; it queries files again rather than reusing appfileDys.
                QFilter inducQfilter = new QFilter("inductioninfo.id", "=", 0L)
                        .or(new QFilter("inductioninfo.id", "is null", null));
                DynamicObject[] appfileToInducDys =
                        appfileServiceHelper.query("id,inductioninfo.id", new QFilter[] {inducQfilter});
                if (HRArrayUtils.isNotEmpty(appfileToInducDys)) {
                    HRBaseServiceHelper inducServiceHelper = new HRBaseServiceHelper("tso_inductioninfo");
                    QFilter inducToAppfileQfilter = new QFilter("appfile.id", "in", Arrays.stream(appfileToInducDys)
                            .map(dy -> dy.getLong("id")).collect(Collectors.toList()));
                    DynamicObject[] inducDys =
                            inducServiceHelper.query("id,appfile.id", new QFilter[] {inducToAppfileQfilter});
                    if (HRArrayUtils.isNotEmpty(inducDys)) {
                        // toMap throws if two induction records share one appfile, and the whole run
                        // then counts as failed.
                        Map<Long, Long> appfileIdToInducIdMap = Arrays.stream(inducDys)
                                .collect(Collectors.toMap(dy -> dy.getLong("appfile.id"), dy -> dy.getLong("id")));
                        DynamicObjectCollection newAppfileCol = new DynamicObjectCollection();
                        Arrays.stream(appfileToInducDys).forEach(appfileToInducDy -> {
                            // A file with no induction record gets null from the map and is still
                            // set and added, so it is written with a null link.
                            Long inducId = appfileIdToInducIdMap.get(appfileToInducDy.getLong("id"));
                            appfileToInducDy.set("inductioninfo", inducId);
                            newAppfileCol.add(appfileToInducDy);
                        });
                        if (newAppfileCol.size() > 0) {
                            appfileServiceHelper.update(newAppfileCol.toArray(new DynamicObject[] {}));
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // The exception is not rethrown; success stays false, so the job and schedule remain
            // enabled and the next scheduled run repeats both passes.
            LOGGER.error("AppfileOfferDataHandleTask exception:", ex);
            success = false;
        }
        if (success) {
            // Looks up this task's schedule info by taskId; disabling its job and schedule stops
            // further runs once one pass has finished without an exception.
            ScheduleManager service = ServiceFactory.getService(ScheduleManager.class);
            TaskInfo taskInfo = ScheduleServiceHelper.queryTask(taskId);
            service.disableJob(taskInfo.getJobId());
            service.disableSchedule(taskInfo.getScheduleId());
        }
    }
}
