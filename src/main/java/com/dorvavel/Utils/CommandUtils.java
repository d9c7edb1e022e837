/*
 * Builds the hex command frames sent to the vehicle and the ids, tokens and JSON bodies sent to
 * the server. buildCommand rewrites a frame with values saved through PrefsUtils, encrypts its
 * last eight bytes with TeaCipher and appends a check byte, relying on hexToBytes, xorHexValues
 * and checksumByte for the byte arithmetic. The public static fields keep the latest token,
 * request id and time string, so they are only current after the matching generator has run.
 */
package com.dorvavel.Utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.dorvavel.config.AppConfig;
import com.dorvavel.service.BleVehicleManager;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.apache.http.entity.StringEntity;

public class CommandUtils {
    public static String  randomToken ="";
    public static String  requestId ="";
    public static String  formattedTime ="";
    public static String  checksum ="";
    public static String  deviceIdCache ="";
    private static String command = "";
    public static Map cache = new HashMap();
    /**
     * Both paths are fixed when this class is first loaded, from whatever
     * BleVehicleManager.externalStorageDir holds at that moment.
     */
    public static final String saveFileDir = BleVehicleManager.externalStorageDir+ File.separator + "savefile";
    public static final String zipFileDir = BleVehicleManager.externalStorageDir+ File.separator + "zipfile";
    
    /**
     * Decodes each ASCII hex digit on its own and joins them as high and low nibble: 'F','F' gives
     * 0xF0 ^ 0x0F = 0xFF, stored as -1; a non-hex character makes Byte.decode throw
     * NumberFormatException.
     */
    public static byte hexDigitsToByte(byte highDigit, byte lowDigit)
    {
        byte high = Byte.decode("0x" + new String(new byte[] {
                highDigit
        })).byteValue();
        byte low = Byte.decode("0x" + new String(new byte[] {
                lowDigit
        })).byteValue();
        return (byte)((high << 4) ^ low);
    }
    
    public static String newRandomToken(){
       
        randomToken = randomAlphanumeric(32);
        return randomToken;
    }

    /**
     * Draws each character independently with SecureRandom from 62 digits and ASCII letters; a
     * length of zero or less gives an empty string.
     */
    public static String randomAlphanumeric(int length) {
        Random rand = new SecureRandom();
        StringBuffer buf = new StringBuffer();
        String str = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
        int range = str.length();
        for(int i = 0; i < length; i++){
            int index = rand.nextInt(range);
            buf.append(str.charAt(index));
        }
        return buf.toString();
    }

    public static String getDeviceId(Context context) {
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
    }
    /**
     * Expands each hex digit to exactly four bits, padding with zeros, so "A5" becomes "10100101";
     * null or odd-length input returns null.
     */
    public static String hexToBinary(String hex)
    {
        String bits = "";
        if ((hex == null) || (hex.length() % 2 != 0)) {
            return null;
        }
        for (int i = 0; i < hex.length(); i++)
        {
            String binary = "0000" + Integer.toBinaryString(Integer.parseInt(hex.substring(i, i + 1), 16));
            bits = bits + binary.substring(binary.length() - 4);
        }
        return bits;
    }

    // 组装指令：替换校验位，加密末8字节，追加校验和
    public static String buildCommand(String inputString,Context context){
        // Replaces the frame's last byte with the complement of the byte sum from hex index 14 up
        // to that byte, computed by xorHexValues with key FF, so the input needs at least 16
        // characters.
        String newCMD = inputString.substring(0, inputString.length() - 2) + xorHexValues(inputString.substring(14, inputString.length() - 2),"FF");
        // A saved keyCount value replaces the first eight hex characters.
        if(!PrefsUtils.getValue(context, "keyCount", "").toString().equals(""))
        {
        	newCMD=PrefsUtils.getValue(context, "keyCount", "").toString()+newCMD.substring(8,newCMD.length());
        }
        
        byte[ ] key = null;//随机码密钥
        byte[ ] srcByte = null;

        // The last 16 hex characters form the 8-byte block that TeaCipher.encrypt changes in
        // place, running 6 + 52/8 = 12 rounds.
        srcByte = CommandUtils.hexToBytes(newCMD.substring(newCMD.length()-16, newCMD.length()));
        // The code at hex indexes 11 to 13 picks the key: 801, 803, 804 and 805 use keyOne, 4F2
        // uses the hex key saved under "key" when one is present, and any other code leaves the
        // block as plain text.
        if (newCMD.substring(11, 11+3).equals("801")||newCMD.substring(11, 11+3).equals("803")||newCMD.substring(11, 11+3).equals("804")||newCMD.substring(11, 11+3).equals("805")){
            key = TeaCipher.keyOne;
            TeaCipher.encrypt(srcByte, 8, key);
        }else if(newCMD.substring(11, 11+3).equals("4F2")&&!PrefsUtils.getValue(context, "key", "").toString().equals(""))
        {
            key = CommandUtils.hexToSignedBytes(PrefsUtils.getValue(context, "key", "").toString());
            TeaCipher.encrypt(srcByte, 8, key);
        }
        // The split uses the input's length, which matches newCMD's only when keyCount replaced
        // exactly eight characters.
        String plainPart = newCMD.substring(0, inputString.length() - 16);
        // bytesToHex gives text like "0X1F 0XA0"; stripping the prefixes and spaces leaves 16
        // uppercase hex characters.
        String encryptedHex = TeaCipher.bytesToHex(srcByte).replaceAll("0x","").replaceAll("0X","").replaceAll(" ","");


        command = plainPart.concat(encryptedHex);
        // A saved phoneIndexNew value replaces the single character at index 10.
        if(!PrefsUtils.getValue(context, "phoneIndexNew", "").toString().equals(""))
        {
        	command=command.substring(0,10)+PrefsUtils.getValue(context, "phoneIndexNew", "").toString()+command.substring(11, command.length());
        }
        // The trailer is the complement of the whole frame's byte sum; checksumByte only reformats
        // that one byte, so "fc" stays "fc".
        String result = command+checksumByte(xorHexValues(command,"FF"));
        System.out.println("newCMD:"+result);

        return result;
    }

    /**
     * Returns the low eight bits of steamString's byte sum XOR keyString as two lowercase hex
     * digits, working on binary strings: for "0102" and "FF" the sum 3 is 00000011, the key
     * 11111111, and the differing bits 11111100 give "fc".
     */
    public static String xorHexValues(String steamString, String keyString)
    {
        long sun = Long.valueOf(sumBytesHex(steamString),16);
        String steamString1 = Long.toBinaryString(sun);
        String keyString1 = Long.toBinaryString(Long.valueOf(keyString,16));
        String resultString = "";
        if(steamString1.length()<=8)
        {
            for(int i=steamString1.length();i<8;i++)
            {
                steamString1 = "0"+steamString1;
            }
        }else if(steamString1.length()>8)
        {
            // A sum wider than eight bits keeps only its low eight, e.g. 0x17d becomes 01111101,
            // so the result acts modulo 256.
            steamString1 = steamString1.substring(steamString1.length()-8, steamString1.length());
            for(int i=steamString1.length();i<8;i++)
            {
                steamString1 = "0"+steamString1;
            }
        }
        if(keyString1.length()!=8)
        {
            for(int i=keyString1.length();i<8;i++)
            {
                keyString1 = "0"+keyString1;
            }
        }


        for(int i=0; i<steamString1.length(); i++){
            if(keyString1.charAt(i) == steamString1.charAt(i)){
                resultString += "0";
            }else{
                resultString += "1";
            }
        }

        String resultString1 = Long.toHexString(Long.parseLong(resultString, 2));
        if(resultString1.length() == 0)
        {
            resultString1 = "00";
        }else if(resultString1.length() == 1)
        {
            resultString1 = "0"+resultString1;
        }else if(resultString1.length() >2)
        {
            resultString1 = resultString1.substring(resultString1.length()-2, resultString1.length());
        }
        return resultString1;
    }

    //register post json
    public static String buildRegisterJson(String phone,String phoneSn,String vin,String checkCode){
        StringBuilder builder = new StringBuilder();
        return builder.append("{\"").append("phone").append("\":\"").append(phone)
                 .append("\",\"").append("phoneSn").append("\": \"").append(phoneSn)
                .append("\",\"").append("vin").append("\": \"").append(vin)
                .append("\",\"").append("checkCode").append("\": \"").append(checkCode).append("\"}").toString();
    }

    /**
     * Posts json as a UTF-8 JSON body with an Encry_Method header through xUtils, reporting the
     * outcome to listener via the HttpCallback adapter; if UTF-8 is unsupported nothing is sent
     * and listener is never called.
     */
    public static void postJson(String json, String url, com.dorvavel.Interface.HttpCallback listener) {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        try {
            params.setBodyEntity(new StringEntity(json, "UTF-8"));
            params.setContentType("application/json");
            params.addHeader("Encry_Method", "AES");
            httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new HttpCallback(listener));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    //token post json
    public static String buildTokenJson(String phone, String token){

        return "{".concat("\"").concat("phone").concat("\"").concat(":").concat("\"").concat(phone)
                .concat("\",\"").concat("token").concat("\": \"").concat(token)
                .concat("\"}");
    }

    //bind post json
    public static String buildBindJson(String bindNo,String authCode,String token){
        StringBuilder builder = new StringBuilder();
        return builder.append("{\"").append("bindNo").append("\":\"").append(bindNo).append("\",\"").append("authCode").append("\": \"").append(authCode).append("\",")
                .append("\"").append("token").append("\": \"").append(token).append("\"}").toString();
    }
    public static String joinStrings(String first, String second, String third){
        return first.concat(second).concat(third);
    }

    /**
     * 随机产生数字
     */
    public static String randomDigits(int length){
        Random rand = new SecureRandom();
        StringBuffer buf = new StringBuffer();
        String str ="0123456789";
        int range = str.length();
        for(int i = 0; i < length; i++){
            int index = rand.nextInt(range);
            buf.append(str.charAt(index));
        }
        return buf.toString();
    }

    /**
     * 生成requestId 格式 ‘前缀+时间+8位数字’
     */
    public static String buildRequestId() {
        requestId = joinStrings(AppConfig.appId, AppConfig.dateTimeMsFormat.format(System.currentTimeMillis()),randomDigits(8));
        return requestId;
    }
    public static String formatTimestamp() {
        formattedTime = AppConfig.dateTimeFormat.format(System.currentTimeMillis());
        return formattedTime;
    }

    // byte to hex
    public static String toHexByte(int i) {
        return i < 16 ? "0".concat(Integer.toHexString(i)) : Integer.toHexString(i);
    }

    //字节转十六进制并累加
    public static String sumBytesHex(String cpString){
        // Adds bytes as signed values: "7F7F" sums to 254 and gives "fe", "FF01" gives "0", and a
        // negative total such as -1 keeps the last two digits of its 64-bit hex, "ff"; positive
        // totals can exceed two digits, e.g. "7F7F7F" gives "17d".
        Long temp = 0l;
        byte[]byteSums = hexToBytes(cpString);
        for(int i=0;i<byteSums.length;i++){
            temp += byteSums[i];
        }
        if(temp<0){
            return Long.toHexString(temp).substring(Long.toHexString(temp).length()-2,Long.toHexString(temp).length());
        }else {
            return Long.toHexString(temp);
        }
    }

    //字节累加，取模0x100后转十六进制
    public static String checksumByte(String cpString){
        // Reduces the signed sum modulo 0x100; Java's remainder keeps the sign, so a negative
        // result keeps the last two digits of its 64-bit hex (-4 gives "fc") and a short positive
        // one gets a leading zero, always giving two digits.
        Long temp = 0l;
        byte[]byteSums = hexToBytes(cpString);
        for(int i=0;i<byteSums.length;i++){
            temp += byteSums[i];
        }
        if(temp%Long.parseLong("100",16)<0){
            return Long.toHexString(temp % Long.parseLong("100", 16)).substring(Long.toHexString(temp % Long.parseLong("100", 16)).length()-2, Long.toHexString(temp % Long.parseLong("100", 16)).length());
        }
        if(Long.toHexString(temp % Long.parseLong("100", 16)).length()<2) {
            return "0".concat(Long.toHexString(temp%Long.parseLong("100",16)));
        }
        return Long.toHexString(temp % Long.parseLong("100", 16));
    }

    public static byte[] hexToSignedBytes(String param)
    {
        byte[] newByte=hexToBytes(param);
        for(int i=0;i<newByte.length;i++)
        {
            newByte[i]=(byte)newByte[i];
        }
        return newByte;

    }
    /**
     * Reads character pairs, so a trailing odd character is ignored: "1A2" gives the single byte
     * 0x1A.
     */
    public static byte[] hexToBytes(String hex){
        byte[] bts = new byte[hex.length() / 2];
        byte[] digits = hex.getBytes();
        for (int i = 0; i < bts.length; i++)
        {
            bts[i] = hexDigitsToByte(digits[(i << 1)], digits[((i << 1) + 1)]);
        }
        return bts;
    }
}
