package com.priletor.saas.driver.database;

import android.content.Context;

import com.dodola.rocoo.Hack;
import com.priletor.saas.driver.database.dao.LakalaOrderDao;
import com.priletor.saas.driver.database.dao.NoNetShippingDao;

/**
 * One instance per table store, all on the app database. init must run before any field is used;
 * BaseApplication calls it in onCreate.
 */
public class DbManager {

    /**
     * t_upload: photo uploads per shipment.
     */
    public static UploadStore orderStateStore;
    /**
     * t_upload_image: single images whose upload is retried when the network returns.
     */
    public static UploadImageStore imageUploadCache;
    /**
     * t_wave_collections: the goods list of each wave and what has been ticked off.
     */
    public static WaveCollectStore waveCache;
    /**
     * t_stasticlocation: collected positions waiting for upload.
     */
    public static LocationStore locationCache;
    /**
     * t_nonet_orders: shipments and their proof photo state.
     */
    public static NoNetShippingDao noNetShippingDao;
    /**
     * t_lakalapos: Lakala POS payments not yet reported to the server.
     */
    public static LakalaOrderDao lakalaOrderDao;

    private DbManager() {
        if (Boolean.FALSE) {
            System.out.println(Hack.class);
        }
    }

    public static void init(Context context) {
        orderStateStore = new UploadStore(context);
        imageUploadCache = new UploadImageStore(context);
        waveCache = new WaveCollectStore(context);
        locationCache = new LocationStore(context);
        noNetShippingDao = new NoNetShippingDao(context);
        lakalaOrderDao = new LakalaOrderDao(context);
    }
}
