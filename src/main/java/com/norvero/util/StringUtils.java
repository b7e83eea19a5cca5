/*
 * Offers string checks built on whole-string regex matching, and a trim that also strips
 * full-width spaces and line breaks. It also has helpers for decoding bytes, making random tokens
 * and formatting distances.
 */
package com.norvero.util;

import java.text.NumberFormat;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {
	
	/**
	 * 是否为4位数字验证码
	 * @param str
	 * @return
	 */
	public static boolean isAuthCode(String str){
		// Requires exactly four digits, so "0123" passes and "12345" fails.
		String regex = "^[0-9]{1}[0-9]{2}[0-9]{1}$";
		
		return match(regex,str);
	}
	
	/**
	 * 是否为11位手机号
	 * @param str
	 * @return
	 */
	public static boolean isPhone(String str){
		// Requires eleven digits starting with 1, where the second digit is 3, 4, 5, 7 or 8. For
		// example, "15000000000" passes.
		String regex = "^[1]{1}[34578]{1}[0-9]{9}$";
		
		return match(regex,str);
	}
	
	public static boolean isWeixin(String str){
		// matches() must cover the whole string, so no anchors are needed and the length is held
		// to 6 to 20.
		String regex = "[0-9a-zA-Z-_]{6,20}";
		return match(regex,str);
		
	}
	
	/**
	 * 是否为整形
	 * @param str
	 * @return
	 */
	public static boolean isNumber(String str){
		String regex = "[0-9]{1,}";
		return match(regex,str);
	}
	
	private static boolean match(String regex,String str){
		Pattern pattern = Pattern.compile(regex);
		// A null str makes matcher throw NullPointerException, so every is* check here except
		// isEmpty needs non-null input.
		Matcher matcher = pattern.matcher(str);
		return matcher.matches();
	}
	
	/**
	 * 字符串是否为空；
	 * @return true字符串为空，为null，或只包含空白空间；
	 */
	public static boolean isEmpty(String str){
		// Since trim turns null into "", isEmpty(null) is true.
		str=trim(str);
		return str==null || str.length()<=0;
	}
	
	/**
	 * Spaces are stripped before line breaks, so " \n x" ends as " x" because the space behind the
	 * newline survives. Tabs are never removed.
	 */
	public static String trim(String str){
		if(str!=null){
			//去掉半角和全角空格
			while(str.startsWith(" ") || str.startsWith("　")){
				str=str.substring(1,str.length());
			}
			while(str.endsWith(" ") || str.endsWith("　")){
				str=str.substring(0,str.length()-1);
			}
			
			while(str.startsWith("\n") || str.startsWith("\r")){
				str=str.substring(1,str.length());
			}
			
			while(str.endsWith("\n") || str.endsWith("\r")){
				str=str.substring(0,str.length()-1);
			}
		}else{
			str="";
		}
		return str;
	}
	
	public static String getStringFromByteArray(byte[] bs,int len,String encoding){
		String result="";
		int sig=1;
		if(len<=bs.length){
			for(int i=0;i<len;i++){
				// sig is -1 when the product of signs so far is negative, and a zero byte resets
				// it to 1. When it ends at -1, the last byte is left out. If len exceeds
				// bs.length, the result is "".
				sig=sig*bs[i]>=0?1:-1;
			}
			
			try {
				
				result=new String(bs,0,sig<0?len-1:len,encoding);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	public static String getRandomString(){
		Random r=new Random();
		// A random number from 0 to 9999 is joined with the current millis and then hashed to 32
		// hex characters.
		String temp=String.valueOf(r.nextInt(10000));
		temp+=System.currentTimeMillis();
		try {
			return MD5.encode(temp);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return temp;
	}
	
	public static boolean isNotEmpty(String str){
		return !isEmpty(str);
	}
	
	public static String formatDistanceString(float num) {
		NumberFormat nbf = NumberFormat.getInstance();
		nbf.setMaximumFractionDigits(2);
		String s = nbf.format(num);
		// Above 100, the fraction is cut at the last '.', so 123.456 gives "123.46" and then
		// "123".
		if(num > 100) {
			if(s.lastIndexOf(".") != -1) {
				s = s.substring(0, s.lastIndexOf("."));
			}
		}
		return s;
	}

}
