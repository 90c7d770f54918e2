/*
 * Drives the application header service through PlainFormView objects, whose values, visible,
 * labels, metadata, pageCache, tips and shownForms record what the service did. Each test starts
 * from a cleared Store holding a standard resume and an application resume, both with photo
 * old.png.
 */
package kd.tsc.tsrsc.business.domain.appfile.service.header;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.PlainFormView;
import kd.bos.form.ShowType;
import kd.bos.orm.Store;

class AppFileHeaderServiceTest {
    private final AppFileHeaderService header = new AppFileHeaderService();
    private DynamicObject stdRsm;
    private DynamicObject resume;

    @BeforeEach
    void seed() {
        Store.clear();
        stdRsm = Store.save("tstpm_stdrsm", "photo", "old.png");
        // Work years 2, recent position Tester and gender F live on the application resume, so the
        // header must read them through appres.
        resume = Store.save("tstpm_srrsm", "stdrsm", stdRsm.getPkValue(), "photo", "old.png", "workingyears", 2,
                "recentposition", "Tester", "gender", Store.save("bd_gender", "name", "F"));
    }

    @Test
    void headerShowsTheApplication() {
        DynamicObject position = Store.save("tsrbd_position", "name", "QA");
        PlainFormView view = view(Store.save("tspr_appfile", "filestatus", "E", "name", "Ann", "number", "AF-1",
                "appres", resume, "stdrsm", stdRsm, "phone", "138", "email", "a@b.c", "position", position,
                "highesteducation", Store.save("bd_education", "name", "Bachelor"),
                "recrutyp", Store.save("tsrbd_recrutyp", "name", "Social")), null);
        // A second application on the same resume makes the expected delivery count 2, and the
        // lock record makes vectorap11 visible.
        Store.save("tspr_appfile", "appres", resume, "stdrsm", stdRsm);
        Store.save("tspr_appfileflowlock", "stdrsm", stdRsm.getPkValue());
        // Status E hides the photo and lists flexpanelap13 among the hidden items.
        assertTrue(header.getHideItemList(view).contains("flexpanelap13"));
        assertFalse(view.visible.get("photo"));
        header.initData(view);
        // E maps to the EMPED text, the status panel gets background #1BA854, and the status text
        // is white.
        assertEquals("已入职", view.values.get("filestatus"));
        assertEquals(Collections.singletonMap("bc", "#1BA854"), view.metadata.get("flexpanelap14"));
        assertEquals(Collections.singletonMap("fc", "#FFFFFF"), view.metadata.get("filestatus"));
        // Work years 2 become the ResumeAnalysisHelper text for two years. highestedu and
        // dlychanneltype take the names of the education and recruitment-type rows.
        assertEquals("Ann|AF-1|F|2年工作经验|Bachelor|Tester|138|a@b.c|Social|2|old.png", String.join("|",
                value(view, "fullname"), value(view, "number"), ((DynamicObject) view.values.get("gender")).getString("name"),
                value(view, "workexp"), value(view, "highestedu"), value(view, "recentposition"), value(view, "phone"),
                value(view, "email"), value(view, "dlychanneltype"), value(view, "deliverycount"), value(view, "photo")));
        // The resume has no recent company, so that value stays null; flexpanelap32 must be hidden
        // and flexpanelap28 left untouched.
        assertNull(view.values.get("recentcompany"));
        assertFalse(view.visible.get("flexpanelap32"));
        // The position name becomes the applyposition label, and its id as a string goes into the
        // page cache under the same key.
        assertEquals("QA", view.labels.get("applyposition").getText());
        assertEquals(position.getString("id"), view.pageCache.get("applyposition"));
        assertTrue(view.visible.get("vectorap11"));
        assertFalse(view.visible.containsKey("flexpanelap28"));
    }

    @Test
    void photoIsShownForOtherStatusesAndWithoutAnId() {
        // Status D, and a view with no id parameter at all, both leave the photo visible.
        PlainFormView view = view(Store.save("tspr_appfile", "filestatus", "D"), null);
        header.getHideItemList(view);
        assertTrue(view.visible.get("photo"));
        PlainFormView withoutId = new PlainFormView(new FormShowParameter(), null);
        header.getHideItemList(withoutId);
        assertTrue(withoutId.visible.get("photo"));
    }

    @Test
    void applicationWithoutResumePositionChannelOrKnownStatusLeavesThoseBlank() {
        PlainFormView view = view(Store.save("tspr_appfile", "filestatus", "Z", "name", "Bob", "stdrsm", stdRsm), null);
        header.initData(view);
        assertEquals("Bob", view.values.get("fullname"));
        // getEnum returns null for Z, so no status text or colours are set. The resume values,
        // delivery count and position label are absent.
        assertTrue(view.metadata.isEmpty() && !view.values.containsKey("filestatus"));
        assertFalse(view.values.containsKey("workexp") || view.values.containsKey("photo")
                || view.values.containsKey("deliverycount") || view.labels.containsKey("applyposition"));
        assertFalse(view.visible.get("flexpanelap28"));
        // No lock record was saved, so the lock marker stays hidden.
        assertFalse(view.visible.get("vectorap11"));
    }

    @Test
    void clicksOpenTheirPagesWithTheCandidate() {
        DynamicObject position = Store.save("tsrbd_position", "name", "QA");
        DynamicObject appFile = Store.save("tspr_appfile", "name", "Ann", "number", "AF-1", "stdrsm", stdRsm, "position", position);
        // Two more applications on the same standard resume make the repeat count 2, since the
        // current one is not counted.
        Store.save("tspr_appfile", "stdrsm", stdRsm);
        Store.save("tspr_appfile", "stdrsm", stdRsm);
        PlainFormView parent = new PlainFormView(new FormShowParameter(), null);
        // The parent supplies id 42 for the process page and the questionnaire result "passed"
        // from its page cache.
        parent.values.put("id", 42L);
        parent.pageCache.put("qacheckresult", "passed");
        PlainFormView view = view(appFile, parent);
        // Six clicks should open, in order: repeat deliveries, candidate detail, suspected info,
        // blacklist info, process page and questionnaire result.
        for (String key : new String[]{"vectorap7", "vectorap6", "labelap", "vectorap1", "flexpanelap13", "labelap2"}) {
            header.click(view, key);
        }
        FormShowParameter repeat = view.shownForms.get(0);
        // The expected page id is the view's page-1 followed by repeatdelnum2.
        assertEquals("tstpm_rdeliverylist|page-1repeatdelnum2", repeat.getFormId() + "|" + repeat.getPageId());
        assertEquals(appFile.getLong("id"), (Long) repeat.getCustomParam("id"));
        assertEquals("AF-1|Ann|" + position.getPkValue() + "|2", repeat.getCustomParam("number") + "|"
                + repeat.getCustomParam("fullname") + "|" + repeat.getCustomParam("recruposi") + "|" + repeat.getCustomParam("repeatdelnum"));
        String[] forms = {"tstpm_candidate_detail", "tstpm_suspectedinfo", "tstpm_blacklistinfo"};
        for (int i = 0; i < forms.length; i++) {
            assertEquals(forms[i], view.shownForms.get(i + 1).getFormId());
            // Candidate detail takes the standard resume as id; the suspected and blacklist pages
            // take it as stdRsmId.
            assertEquals(stdRsm.getPkValue(), view.shownForms.get(i + 1).getCustomParam(i == 0 ? "id" : "stdRsmId"));
        }
        assertEquals("tsrsc_appfileproc", view.shownForms.get(4).getFormId());
        // The process page takes the parent's id value 42, while the questionnaire form gets the
        // application row's own primary key.
        assertEquals(42L, (Long) view.shownForms.get(4).getCustomParam("appFileId"));
        assertEquals("passed", view.shownForms.get(5).getCustomParam("qacheckresult"));
        assertEquals(appFile.getPkValue(), view.shownForms.get(5).getCustomParam("appFileId"));
    }

    @Test
    void processPageOfAnInterviewTaskTakesTheApplicationFromItsParameter() {
        // When the parent is an interview evaluation task, its appFileId parameter 43 is passed
        // on, and the page opens modally.
        FormShowParameter task = new FormShowParameter();
        task.setFormId("tsivp_intvevaltask");
        task.setCustomParam("appFileId", 43L);
        PlainFormView view = view(Store.save("tspr_appfile", "stdrsm", stdRsm), new PlainFormView(task, null));
        header.click(view, "flexpanelap13");
        assertEquals(43L, (Long) view.shownForms.get(0).getCustomParam("appFileId"));
        assertEquals(ShowType.Modal, view.shownForms.get(0).getOpenStyle().getShowType());
    }

    @Test
    void flowLockShowsTheLockOrADataChangedTip() {
        PlainFormView view = view(Store.save("tspr_appfile", "stdrsm", stdRsm), null);
        // Without a lock record the click opens nothing and shows one tip. Once a lock with
        // locktype offer exists, the other lock control opens tspr_appfileflowlockinfo with the
        // record in its data parameter.
        header.click(view, "labelap111");
        assertTrue(view.shownForms.isEmpty());
        assertEquals(1, view.tips.size());
        Store.save("tspr_appfileflowlock", "stdrsm", stdRsm.getPkValue(), "locktype", "offer");
        header.click(view, "vectorap112");
        assertEquals("tspr_appfileflowlockinfo", view.shownForms.get(0).getFormId());
        assertTrue(view.shownForms.get(0).<String>getCustomParam("data").contains("locktype=offer"));
    }

    @Test
    void photoIsSavedOnBothResumesButAnEmptyUrlKeepsIt() {
        DynamicObject appFile = Store.save("tspr_appfile", "appres", resume, "stdrsm", stdRsm);
        // An empty url changes neither resume; a real url goes to both the application resume and
        // the standard resume.
        header.savePhoto(appFile.getPkValue(), "");
        assertEquals("old.png", Store.find("tstpm_srrsm").get(0).getString("photo"));
        assertEquals("old.png", Store.find("tstpm_stdrsm").get(0).getString("photo"));
        header.savePhoto(appFile.getPkValue(), "new.png");
        assertEquals("new.png", Store.find("tstpm_srrsm").get(0).getString("photo"));
        assertEquals("new.png", Store.find("tstpm_stdrsm").get(0).getString("photo"));
    }

    /**
     * Every view gets page id page-1 and the application primary key as its id parameter.
     */
    private static PlainFormView view(DynamicObject appFile, PlainFormView parent) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setPageId("page-1");
        parameter.setCustomParam("id", appFile.getPkValue());
        return new PlainFormView(parameter, parent);
    }

    /**
     * String.valueOf turns a missing value into "null" inside the joined comparison string.
     */
    private static String value(PlainFormView view, String key) {
        return String.valueOf(view.values.get(key));
    }
}
