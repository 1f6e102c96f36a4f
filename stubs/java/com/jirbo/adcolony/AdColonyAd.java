package com.jirbo.adcolony;

/** Plain stand-in (see AdColony): an ad that was never shown, for want of a video. */
public class AdColonyAd {
    public boolean shown() {
        return false;
    }

    public boolean notShown() {
        return true;
    }

    public boolean canceled() {
        return false;
    }

    public boolean noFill() {
        return true;
    }

    public boolean skipped() {
        return false;
    }

    public boolean iapEnabled() {
        return false;
    }

    public String iapEngagementType() {
        return null;
    }

    public String iapProductID() {
        return null;
    }
}
