// Stand-in for the AMap location SDK's AMapLocationClientOption (com.amap.api.location). Only the
// members MainActivity calls: the no-arg constructor and setLocationPurpose with
// AMapLocationPurpose.SignIn. The stand-in's client answers with one last-known fix whatever the
// purpose, so the option is only kept.
package com.amap.api.location;

public class AMapLocationClientOption {

    /**
     * What the fix is for. SignIn asks for a single fix.
     */
    public enum AMapLocationPurpose {
        SignIn
    }

    private AMapLocationPurpose mPurpose;

    public AMapLocationClientOption() {
    }

    public void setLocationPurpose(AMapLocationPurpose purpose) {
        mPurpose = purpose;
    }
}
