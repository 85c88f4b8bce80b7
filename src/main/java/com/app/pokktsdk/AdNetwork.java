package com.app.pokktsdk;

import android.content.Context;

import com.app.pokktsdk.model.Network;

/**
 * Ad network interface
 */
public interface AdNetwork {

    /**
     * Init network.
     *
     * @param context       the context
     * @param tellalinConfig   the sdk configuration
     * @param network a network from response
     * @throws Exception the exception
     */
    public void initNetwork(Context context, TellalinConfig tellalinConfig, Network network) throws Exception;

    /**
     * Check ad is available
     *
     * @param adConfig ad configuration
     */
    public void checkAdAvailable(AdConfig adConfig);

    /**
     * Fetch ad.
     *
     * @param network a network from response
     * @param adConfig  ad configuration
     * @throws Exception the exception
     */
    public void fetchAd(Network network, AdConfig adConfig) throws Exception;


    /**
     * Show ad.
     *
     * @param network a network from response
     * @param adConfig  ad configuration
     * @param oltValue is oltVideo play or general video
     */
    void showAd(Network network, AdConfig adConfig, boolean oltValue);


}
