/*
 * Declares a uni-app module class that adds no methods or state.
 */
package com.velrotor.aliyunplayer;

import io.dcloud.feature.uniapp.common.UniModule;

public class AliyunPlayerModule extends UniModule {
}
