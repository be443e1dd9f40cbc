/*
 * Holds a per-format cap (interstitial, rewarded, banner) on how many loaded ads the manager may
 * keep, each starting at 5. The setters ignore zero or negative values, so a cap can only be
 * replaced by a positive number.
 */
package com.seldalia.unitysdk.Admob;

public class AdMaxNum  {
    private int defaultNum = 5;
    private int interstitialAdMaxNum = defaultNum;
    private int rewardedAdMaxNum = defaultNum;
    private int adViewMaxNum = defaultNum;

    public void setInterstitialAdMaxNum(int num){
        if (num > 0){
            this.interstitialAdMaxNum = num;
        }
    }

    public int getInterstitialAdMaxNum(){
        return interstitialAdMaxNum;
    }

    public void setRewardedAdMaxNum(int num){
        if (num > 0){
            this.rewardedAdMaxNum = num;
        }
    }

    public int getRewardedAdMaxNum(){
        return rewardedAdMaxNum;
    }

    public void setAdViewMaxNum(int num){
        if (num > 0){
            this.adViewMaxNum = num;
        }
    }

    public int getAdViewMaxNum(){
        return adViewMaxNum;
    }
}
