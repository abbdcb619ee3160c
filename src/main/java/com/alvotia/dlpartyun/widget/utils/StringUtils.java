/*
 * Static helpers that validate strings with regular expressions, format byte counts and dates,
 * read free external storage space and look up a contact name by phone number. Each regex is
 * compiled again on every call.
 */
package com.alvotia.dlpartyun.widget.utils;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.os.StatFs;
import android.provider.ContactsContract;
import android.text.format.Formatter;
import android.util.Log;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

	public static boolean digitalFormat(CharSequence c) {
		// The "*" allows zero digits, so an empty sequence returns true.
		Pattern pattern = Pattern.compile("^[0-9]*$");
		Matcher mc = pattern.matcher(c);
		if (mc.matches()) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean EmailFormat(String email) {
		Pattern pattern = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
		Matcher mc = pattern.matcher(email);
		if (mc.matches()) {
			return true;
		} else {
			return false;
		}
	}


	
	//验证手机号码格式
	public static boolean isMobileNO(String mobiles) {  
		// The first alternative accepts a 1 followed by any two digits, so any 11-digit string
		// starting with 1 matches, such as "13812345678".
		String telRegex = "^((1[0-9][0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$";
		Pattern p = Pattern.compile(telRegex);
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}


	public static String KbToMb(String size) {
		String s;
		if(!StringHelper.isNullOrEmpty(size)){
			// Divides by 1024*1024, then rounds to two decimals: "1572864" gives 1.5, shown as
			// "1.5MB". Null or empty input gives "0MB"; other non-numeric text throws
			// NumberFormatException.
			double n = Double.parseDouble(size)/(1024*1024);
			DecimalFormat df = new DecimalFormat("#.##");
			double get_double= Double.parseDouble(df.format(n));
			s = get_double + "MB";
		}else{
			s = "0MB";
		}

		return s;
	}
	
	public static boolean isHanZi(String str) {
		Pattern pa = Pattern.compile("[\u4e00-\u9fa5]");//str含汉字返回true，否则返回false
		Matcher matcher = pa.matcher(str);
        return matcher.find();
	}

	// 取得合适大小的内存单位
    public static String toMb(String str) {
        String s;
        DecimalFormat df = new DecimalFormat("#.##");
		// Picks a unit and rounds to two decimals: "500" gives "500.0B" and "1536" gives "1.5KB".
		// The final else is reached only by NaN, where every comparison is false, and it returns
		// "0.0MB".
		float m = Float.parseFloat(str);
		float get_double =0;
        if (m < 1024) {
			get_double= Float.parseFloat(df.format(m));
            s= get_double + "B";
        } else if (m < 1024 * 1024 && m >= 1024) {
			double m2 = m / 1024f;
			get_double= Float.parseFloat(df.format(m2));
            s= get_double + "KB";
        } else if (m >= 1024 * 1024) {
			double m3 = m / (1024 * 1024f);
			get_double= Float.parseFloat(df.format(m3));
            s= get_double + "MB";
        }else {
			s= get_double + "MB";
		}
        return s;
    }

	/**
	 * 日期格式化
	 * @param date
	 * @param pattern
	 * @return
	 */
	public static String formatDate(Date date,String pattern) {
    	// Creates a new SimpleDateFormat on each call with the default locale; pattern must follow
    	// SimpleDateFormat syntax.
    	SimpleDateFormat format = new SimpleDateFormat(pattern);
    	return format.format(date);
    }


	public static String getSDAvailableSize(Context context) {
		File path = Environment.getExternalStorageDirectory(); // 取得外部存储器目录

		StatFs mStatFs = new StatFs(path.getPath());// 取得文件系统状态
		// The product is computed in long, so free space past 2 GB does not overflow;
		// formatFileSize turns the byte count into display text.
		long blockSize = mStatFs.getBlockSize();// 获得每个块的大小
		long blocks = mStatFs.getAvailableBlocks();// 获得可用块的数目

		return Formatter.formatFileSize(context, blocks * blockSize);// 将其转换为字符串

	}




	/**
	 * 获取通讯人的姓名
	 * @param context
	 * @param phoneNumber
	 * @return
	 */
	public static String getContactNameByPhoneNumber(Context context, String phoneNumber) {
		String contactName = null;
		// 实例化查询条件
		String projection[] = {
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Phone.NUMBER };
		// 查询满足条件的数据
		Cursor cursor = context.getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection,
				ContactsContract.CommonDataKinds.Phone.NUMBER + " = ?",
				new String[] { phoneNumber }, null);
		if (cursor == null) {
			Log.d("", "getPeople null");
		} else {
			// 读取查询到的第一条数据
			int colCount = 0;
			if (colCount < cursor.getCount()) {
				cursor.moveToPosition(colCount);
				int index = cursor
						.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
				contactName = cursor.getString(index);
			}
			cursor.close();
		}
		return contactName;
	}

}
