/*
 * Maps plain numbers sent from JS onto the player's Theme and SpeedValue enums using fixed
 * if-chains. Each chain falls back to a default for input it does not list. convertToTheme is what
 * the component's setTheme uses.
 */
package com.velrotor.aliyunplayer;

import com.aliyun.player.alivcplayerexpand.theme.Theme;
import com.aliyun.player.alivcplayerexpand.view.more.SpeedValue;

public class AliyunPlayerConverter {
    /**
     * 1 gives Green, 2 Orange and 3 Red; any other int, such as 0 or 7, returns Blue.
     */
    public static Theme convertToTheme(int index){
        Theme theme;
        if(index == 1){
            theme = Theme.Green;
        }else if(index == 2){
            theme = Theme.Orange;
        }else if(index == 3){
            theme = Theme.Red;
        }else{
            theme = Theme.Blue;
        }
        return theme;
    }

    /**
     * Matches exact float values. 1.25 maps to OneQuartern, and any unlisted rate, 0.5 included,
     * falls back to One.
     */
    public static SpeedValue convertToSpeedValue(float speed){
        SpeedValue speedValue;
        if(speed == 1f){
            speedValue = SpeedValue.One;
        }else if(speed == 1.25f){
            speedValue = SpeedValue.OneQuartern;
        }else if(speed == 1.5f){
            speedValue = SpeedValue.OneHalf;
        }else if(speed == 2f){
            speedValue = SpeedValue.Twice;
        }else{
            speedValue = SpeedValue.One;
        }
        return speedValue;
    }

}
