/*
 * Builds random strings from digits and uppercase letters, each character drawn uniformly from 36
 * symbols; PushMessageService uses one as the prefix of every connection handle.
 */
package com.torderix.kr.car.poho.mqtt;

import java.util.Random;

public class RandomIdGenerator {
    public static int defaultLength = 10;
    public static String randomString(int length){
        String str="0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        Random random=new Random();
        StringBuffer sb=new StringBuffer();
        for(int i=0;i < length;i++){
            int number=random.nextInt(str.length());
            sb.append(str.charAt(number));
        }
        return sb.toString();
    }
}
