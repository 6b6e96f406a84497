/*
 * Persists small string values in app-private files. save names the file by hashing the given path
 * with MD5 rendered as hex and writes the value Base64-encoded; read hashes the same path, joins
 * every line of that file and Base64-decodes the result. A value can therefore only be read back
 * through the same path string that was passed to save. Failures are printed and swallowed: read
 * returns null when the file cannot be opened, and the text ERROR when decoding fails.
 */
package com.zalbera.newlogin;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class DataUnit {
	/*
	数据存储处理类
	 */

	public static void save(Context context, String putPath, String value) {
		Log.v("保存路径",putPath);
		try {
			// MODE_PRIVATE replaces any earlier contents, so each save overwrites the previous
			// value for that path; with a null value the file is still created and left empty.
			FileOutputStream fOut = context.openFileOutput(MD5(putPath), Context.MODE_PRIVATE);
			if (value != null) {
				fOut.write(Base64(value));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String read(Context context,String putPath) {
		try {
			FileInputStream fIn = context.openFileInput(MD5(putPath));
			BufferedReader bReader = new BufferedReader(
					new InputStreamReader(fIn));
			StringBuilder strInFile = new StringBuilder();
			String line = "";
			// readLine drops the line breaks that Base64.DEFAULT inserts every 76 characters;
			// joining the lines restores one encoded string that decode accepts.
			while ((line = bReader.readLine()) != null) {
				strInFile.append(line);
			}
			return deBase64(strInFile.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private static String MD5(String s) {
		MessageDigest digest;
		BigInteger bigInt;
		try {
			digest = MessageDigest.getInstance("MD5");
			digest.update(s.getBytes());
			// BigInteger reads the digest as a signed number, so toString(16) gives hex without
			// leading zeros and with a minus sign when the top digest bit is set; the name is
			// still the same for the same path, which is all read relies on.
			bigInt = new BigInteger(digest.digest());
		} catch (Exception e) {
			e.printStackTrace();
			bigInt = null;
		}
		return bigInt != null ? bigInt.toString(16): null;
	}

	private static byte[] Base64(String s){
		// A single zero byte is what gets written if encoding throws.
		byte[] b = {0};
		try{
			b = Base64.encode(s.getBytes(),Base64.DEFAULT);
		}catch(Exception e){
			e.printStackTrace();
		}
		return b ;
	}

	private static String deBase64(String s){
		try{
			return new String(Base64.decode(s.getBytes(),Base64.DEFAULT),StandardCharsets.UTF_8);
		}catch (Exception e){
			e.printStackTrace();
		}
		return "ERROR";
	}

}
