// Replacement for the offer app's attachment service (attachmentServiceApi), working on the shared store.
package services;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.orm.Store;
import kd.bos.orm.query.QFilter;

public class OfferAttachmentService {
    /** The descriptions of the attachments of the application's offers; null when it has no offer. */
    public List<Map<String, Object>> getOfferAttachmentList(Long appFileId, Integer limit) {
        List<Object> offerIds = Store.find("tso_somk_offerbase", new QFilter("appfile", "=", appFileId)).stream()
                .map(offer -> offer.getPkValue()).collect(Collectors.toList());
        if (offerIds.isEmpty()) {
            return null;
        }
        return Store.find("bos_attachment", new QFilter("entitynum", "=", "tso_somk_offerbase"),
                        new QFilter("interid", "in", offerIds)).stream().limit(limit)
                .map(attachment -> Collections.singletonMap("description", attachment.get("description")))
                .collect(Collectors.toList());
    }
}
