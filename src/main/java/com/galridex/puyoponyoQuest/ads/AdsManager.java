package com.galridex.puyoponyoQuest.ads;

import android.app.Activity;
import android.widget.FrameLayout;

import com.galridex.puyoponyoQuest.MainData;

/**
 * Where and whether the game may place ads. No ad network exists here, so no ad is shown; the
 * paid state (noAdsFlag) is read from and stored through MainData.
 */
public class AdsManager {
    public boolean noAdsFlag;
    public FrameLayout layout;
    public Activity activity;
    public int gravity;
    public int iconX, iconY, iconGravity;
    public boolean canShowBannerAds, canShowIconAds, canShowHouseAds;

    public void init(FrameLayout layout, Activity activity) {
        this.layout = layout;
        this.activity = activity;
        noAdsFlag = MainData.shareInstance().isPaidVersion();
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setIconAdsPos(int x, int y, int gravity) {
        iconX = x;
        iconY = y;
        iconGravity = gravity;
    }

    public void setCanShowBannerAds(boolean can) {
        canShowBannerAds = can;
    }

    public void setCanShowIconAds(boolean can) {
        canShowIconAds = can;
    }

    public void setCanShowHouseAds(boolean can) {
        canShowHouseAds = can;
    }

    // Stored, so a paid game stays paid on the next launch.
    public void setPaid() {
        noAdsFlag = true;
        MainData.SetPayedVersion();
    }
}
