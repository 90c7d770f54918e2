// Stand-in for the host platform's attachment helper: attachments are bos_attachment records of a form's record.
package kd.bos.servicehelper;

import kd.bos.orm.Store;
import kd.bos.orm.query.QFilter;

public class AttachmentServiceHelper {
    public static void remove(String formId, Object pkId) {
        Store.delete("bos_attachment", new QFilter("entitynum", "=", formId).and("interid", "=", pkId));
    }
}
