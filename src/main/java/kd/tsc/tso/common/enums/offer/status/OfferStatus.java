/*
 * Offer statuses, each holding a fixed long code from 1010 to 1050 in steps of 10, which getCode
 * returns.
 */
package kd.tsc.tso.common.enums.offer.status;

/**
 * Offer状态
 */
public enum OfferStatus {
    PRE_APPLY(1010L),
    APPLYING(1020L),
    APPLY_PASS(1030L),
    APPLY_TERM(1040L),
    ALR_DISCARD(1050L);

    private final long code;

    OfferStatus(long code) {
        this.code = code;
    }

    public long getCode() {
        return code;
    }
}
