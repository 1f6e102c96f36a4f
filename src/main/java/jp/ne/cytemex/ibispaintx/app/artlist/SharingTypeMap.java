package jp.ne.cytemex.ibispaintx.app.artlist;

import jp.ne.cytemex.ibispaintx.app.configuration.a.SnsService;

// Maps each service type's ordinal to its switch case index.
class SharingTypeMap {
    static final int[] serviceTypeIndex = new int[SnsService.values().length];

    static {
        // A constant missing at runtime throws NoSuchFieldError; catching it leaves that slot at
        // 0, the default case.
        try {
            // Indices start at 1 because 0 means an unmapped type.
            serviceTypeIndex[SnsService.Twitter.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            serviceTypeIndex[SnsService.Facebook.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
    }
}
