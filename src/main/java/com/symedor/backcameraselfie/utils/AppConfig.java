/*
 * Bare static fields with no checks or locking: the sizes stay zero and initResponse stays null
 * until some code assigns them.
 */
package com.symedor.backcameraselfie.utils;

import com.symedor.backcameraselfie.datawrapper.model.InitResponse;

/**
 * Values shared by the screens for the life of the process.
 */
public class AppConfig {
    public static int screenWidth;
    public static int screenHeight;
    /**
     * The server's init data, null until it has been fetched once.
     */
    public static InitResponse initResponse;
}
