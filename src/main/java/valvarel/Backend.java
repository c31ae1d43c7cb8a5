/*
 * Fluent holder of optional platform services: each set overload stores one service and returns
 * this so calls chain, and any field left null is replaced by a Universal implementation when App
 * reads it.
 */
package valvarel;

import galmetia.thirdparty.GamesInterface;
import galmetia.thirdparty.InAppPurchasesInterface;
import galmetia.thirdparty.InterstitialInterface;
import galmetia.thirdparty.ShareInterface;

public class Backend
{
    /**
     * Protected, so App, in the same package, reads these directly.
     */
    protected GamesInterface games;
    protected InAppPurchasesInterface inAppPurchases;
    protected InterstitialInterface interstitial;
    protected ShareInterface share;
    
    public Backend set(InterstitialInterface interstitial)
    {
        this.interstitial = interstitial;
        return this;
    }
    
    public Backend set(GamesInterface games)
    {
        this.games = games;
        return this;
    }

    public Backend set(ShareInterface share)
    {
        this.share = share;
        return this;
    }
    
    public Backend set(InAppPurchasesInterface inAppPurchases)
    {
        this.inAppPurchases = inAppPurchases;
        return this;
    }
}
