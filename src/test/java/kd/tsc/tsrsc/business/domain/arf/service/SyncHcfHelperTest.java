/*
 * Checks the sync of an application's arf record to an hcf candidate, covering the header, base
 * info, entries and attachments, and how arf entries load. The seed holds one arf, an application
 * pointing at it, metadata rows, edu rows and two arf attachments.
 */
package kd.tsc.tsrsc.business.domain.arf.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.Store;
import kd.bos.orm.query.QFilter;
import kd.tsc.tstpm.business.domain.rsm.common.entity.AppArfBo;

class SyncHcfHelperTest {
    private DynamicObject arf;
    private DynamicObject appFile;

    @BeforeEach
    void seed() {
        Store.clear();
        arf = Store.save("tstpm_arfrsm", "name", "Ann", "phone", "139");
        appFile = Store.save("tspr_appfile", "name", "Ann", "number", "AF-1", "arfrsm", arf);
        // Both metadata rows share formtype, recrutyp and ecosystem MK. One marks tstpm_arfrsm as
        // the main entity; the other lists tstpm_arfrsmeduexp as an entry.
        Store.save("tsrbd_mtdobjtable", "formtype", "7", "recrutyp", 1020L, "ecosystem", "MK", "ismainentity", false,
                "entitykey", "tstpm_arfrsmeduexp");
        Store.save("tsrbd_mtdobjtable", "formtype", "7", "recrutyp", 1020L, "ecosystem", "MK", "ismainentity", true,
                "entitykey", "tstpm_arfrsm");
        Store.save("tstpm_arfrsmeduexp", "rsm", arf.getPkValue(), "school", "A");
        Store.save("tstpm_arfrsmeduexp", "rsm", arf.getPkValue(), "school", "B");
        // School C belongs to rsm 1, another record, and must not reach the candidate.
        Store.save("tstpm_arfrsmeduexp", "rsm", 1L, "school", "C");
        attachment("tstpm_arfrsm", arf, "customfilename", "cv.pdf");
        attachment("tstpm_arfrsm", arf, "customfilename", "offer.pdf");
    }

    @Test
    void arfIsSyncedToANewCandidateWithEntriesAndTheAttachmentsTheOfferLacks() {
        DynamicObject offer = Store.save("tso_somk_offerbase", "appfile", appFile.getPkValue());
        // The offer's attachment holds offer.pdf in description, so the arf file of that name is
        // expected to be skipped.
        attachment("tso_somk_offerbase", offer, "description", "offer.pdf");
        assertTrue(SyncHcfHelper.updateArfToCandidate(appFile.getLong("id"), true));
        DynamicObject candidate = Store.find("hcf_candidate").get(0);
        // apply is "arf", number and billNo are both AF-1, and appfile is the application's
        // primary key.
        assertEquals("arf|Ann|AF-1|AF-1|" + appFile.getPkValue(), String.join("|", candidate.getString("apply"),
                candidate.getString("name"), candidate.getString("number"), candidate.getString("billNo"),
                candidate.getString("appfile")));
        DynamicObject baseInfo = Store.find("hcf_canbaseinfo").get(0);
        assertEquals("139", baseInfo.getString("phone"));
        assertEquals("[A, B]", Store.find("hcf_canentry").stream().map(e -> e.getString("school")).sorted()
                .collect(Collectors.toList()).toString());
        assertEquals("[cv.pdf]", candidateAttachments().toString());

        attachment("hcf_canbaseinfo", baseInfo, "customfilename", "earlier.pdf");
        // A resync without adding must leave only cv.pdf: earlier.pdf is gone and cv.pdf is not
        // copied twice.
        SyncHcfHelper.updateArfAttachmentToHcf(appFile.getLong("id"), false);
        assertEquals("[cv.pdf]", candidateAttachments().toString());
    }

    @Test
    void withoutAnOfferEveryArfAttachmentGoes() {
        SyncHcfHelper.updateArfToCandidate(appFile.getLong("id"), true);
        // With no offer, both arf attachments, cv.pdf and offer.pdf, are copied.
        assertEquals(2, candidateAttachments().size());
    }

    @Test
    void nothingIsWrittenWithoutCandidateUnlessAddedOrWithoutArfRecord() {
        // With no candidate and adding not allowed the result is false. An arfrsm id with no
        // record also gives false, and neither case writes a candidate.
        assertFalse(SyncHcfHelper.updateArfToCandidate(appFile.getLong("id"), false));
        DynamicObject withoutArf = Store.save("tspr_appfile", "number", "AF-2", "arfrsm", 999L);
        assertFalse(SyncHcfHelper.updateArfToCandidate(withoutArf.getLong("id"), true));
        assertTrue(Store.find("hcf_candidate").isEmpty());
    }

    @Test
    void entriesAreReadOnlyForARecordLoadedFromTheStore() {
        // A bo built straight from the record has no loaded entries, so 0. getAppArfBo loads
        // schools A and B, not C.
        assertEquals(0, SyncHcfHelper.getRsmList(new AppArfBo(arf), "tstpm_arfrsmeduexp").size());
        assertEquals(2, SyncHcfHelper.getRsmList(SyncHcfHelper.getAppArfBo(arf.getLong("id")), "tstpm_arfrsmeduexp").size());
    }

    /**
     * Links the attachment to its owner through entitynum and interid, putting the name under the
     * given field.
     */
    private static void attachment(String entity, DynamicObject owner, String nameField, String name) {
        Store.save("bos_attachment", "entitynum", entity, "interid", owner.getPkValue(), nameField, name);
    }

    private static List<String> candidateAttachments() {
        return Store.find("bos_attachment", new QFilter("entitynum", "=", "hcf_canbaseinfo")).stream()
                .map(a -> a.getString("customfilename")).sorted().collect(Collectors.toList());
    }
}
