/*
 * Static helpers that turn strings into lowercase hexadecimal MD5 digests. Both helpers return an
 * empty string when hashing fails.
 */
package com.mirerix.edu.API.http;

import android.annotation.SuppressLint;
import android.app.Activity;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;

@SuppressLint("SimpleDateFormat")
public class NameValuePairs {
	
	
	public static void buidNameValuePairList(List<NameValuePair> list , Activity activity, String param1) 
	{
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddhhmmssSSS");
			simpleDateFormat.format(new Date());
		}
	  	/**
	  	 * Hashes the input's UTF-8 bytes with MD5 and hex-encodes the 16-byte digest into 32
	  	 * characters. Either caught exception prints its trace and yields an empty string, while a
	  	 * null argument throws NullPointerException, which is not caught.
	  	 */
	  	private static String getvKey(String creatuname){
	  		try {
				return convertToHexString(MessageDigest.getInstance("MD5").digest(creatuname.getBytes("utf-8")));
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
	  		return "";
	  	}
	  	private static String convertToHexString(byte[] data) {
	  		StringBuffer buffer = new StringBuffer();
	  		for (int i = 0; i < data.length; i++) {
	  			// Zero padded: byte 0x05 becomes "05", so the result is always 32 characters
	  			// and matches string2MD5.
	  			buffer.append(String.format("%02x", 0xFF & data[i]));
	  		}
	  		return buffer.toString();
	  	}
	  	private static String string2MD5(String inStr){ 
			  MessageDigest md5 = null; 
			  try{ 
			      md5 = MessageDigest.getInstance("MD5"); 
			  }catch (Exception e){ 
			      e.printStackTrace(); 
			      return ""; 
			  } 
			  // Each char keeps only its low 8 bits, so ASCII text hashes the same as in getvKey,
			  // but '中' (U+4E2D) contributes the single byte 0x2D.
			  char[] charArray = inStr.toCharArray(); 
			  byte[] byteArray = new byte[charArray.length]; 
			 
			  for (int i = 0; i < charArray.length; i++){ 
			      byteArray[i] = (byte) charArray[i]; 
			  } 
			  byte[] md5Bytes = md5.digest(byteArray); 
			  StringBuffer hexValue = new StringBuffer(); 
			  for (int i = 0; i < md5Bytes.length; i++){ 
			      // The mask turns a negative byte such as -1 into 255 before formatting.
			      int val = ((int) md5Bytes[i]) & 0xff; 
			      // Values below 16 get a leading zero, so every byte yields two hex digits and
			      // the result is 32 characters.
			      if (val < 16){ 
			          hexValue.append("0"); 
			      } 
			      hexValue.append(Integer.toHexString(val)); 
			  } 
			  return hexValue.toString(); 
	
	
	} 

}
