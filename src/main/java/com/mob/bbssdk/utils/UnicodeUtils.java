package com.mob.bbssdk.utils;

/***
*  字符串转Unicode 工具类
*/

public class UnicodeUtils {
   /**
    * String 转 Unicode
    */
   public static String gbEncoding(final String gbString){   //gbString = "测试"
       char[] utfBytes = gbString.toCharArray();   //utfBytes = [测, 试]
       String unicodeBytes = "";
       for(int byteIndex = 0; byteIndex < utfBytes.length; byteIndex++){
           // A char is at most 0xFFFF, so this gives one to four hex digits.
           String hexB = Integer.toHexString(utfBytes[byteIndex]);   //转换为16进制整型字符串
           while(hexB.length() < 4){
               hexB = "0" + hexB;
           }
           unicodeBytes = unicodeBytes + "\\u" + hexB;
       }
       return unicodeBytes;
   }
   /**
    * Unicode 转 String
    */
   public static String decodeUnicode(String strorigin) {
       int start = 0;
       StringBuffer result = new StringBuffer();
       
       while(true){
           int addIndex = strorigin.indexOf("\\u", start);
           if(addIndex == -1){
               result.append(strorigin.substring(start, strorigin.length()));
               break;
           }else{
               result.append(strorigin.substring(start, addIndex));
           }
           //获得\\u后面四位的值 eg.\u6D4B：即索引addIndex到addIndex + 6
           if(addIndex + 6 <= strorigin.length()){
               String s = strorigin.substring(addIndex + 2, addIndex + 6);
               try{
                   char letter = (char) Integer.parseInt(s, 16);
                   result.append(Character.toString(letter));
               }catch(Exception e){
                   result.append(strorigin.substring(addIndex,addIndex+2));
                   start = addIndex+2;
                   continue;
               }
               start = addIndex + 6;
           }else{
               result.append(strorigin.substring(addIndex, strorigin.length()));
               break;
           }
       }
       return result.toString();
   }
}
