/*
 * Builds SMS billing info for a game pack. getPackInfo checks the IDs and the amount, then
 * getFeeCodeInfo rereads the bundled /dcn.bin text on each call and looks up "key:value" lines
 * with getConfigValue. Each looked-up code is passed through decodeString, one ';'-separated group
 * is picked by the current time, and the caller IDs are spliced in at the '|' marker. The
 * five-element array it returns is copied into an SMSPackInfoVO. When the chosen destination is
 * flagged random, getFreeCodeInfo adds a free destination and code. No state is kept between
 * calls.
 */
package com.dorrevik.j2me.smspack.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class SMSPackInfoReader {
	
	/**
	 * Returns {destination, code}. The IDs replace the '|' and "-" plus the amount is appended;
	 * e.g. "AB|CD" with IDs 123, 456, 00, 000 and amount 10 gives "AB12345600000CD-10". Any
	 * failure, such as a missing key or no '|', surfaces as IllegalArgumentException.
	 */
	private static String[] getFreeCodeInfo(String strCPID,String strGameID,String strServiceID,String strPhoneType,
			String strMonetary) {
		try {
			// 读Dcn文件
			String strFile = SMSPackInfoReader.readDcnConfig();
			
			String freeCode = decodeString(getConfigValue(strFile,"DJFreeCode"));
			String freeDest = decodeString(getConfigValue(strFile,"DJFreeDest"));	
			
			// 处理多组代码的情况
			if (freeCode.indexOf(';') > 0) {
				String[] codes = splitString(freeCode,";");
				String[] dests = splitString(freeDest,";");
				// The group index is the millisecond clock modulo the group count, and the same
				// index selects the destination, so both lists need matching entries.
				int n = (int)(System.currentTimeMillis()%codes.length);
				freeCode = codes[n];
				freeDest = dests[n];
			}
			
			int posA = freeCode.indexOf('|');
			freeCode = freeCode.substring(0,posA) + strCPID + strGameID + strServiceID + strPhoneType +
						freeCode.substring(posA+1) + "-" + strMonetary;
			return new String[]{freeDest, freeCode};
			
		} catch (Exception e) {
			throw new IllegalArgumentException("未找到免费代码！");
		}
	}
	
	/**
	 * Returns {destination, code, point "2" or "1", description, "true"/"false" random-destination
	 * flag}. Only IOException is converted here; other runtime errors reach the caller unchanged.
	 */
	private static String[] getFeeCodeInfo(String strCPID,String strGameID,String strServiceID,String strPhoneType) {
		try {
			// 读Dcn文件
			String strFile = SMSPackInfoReader.readDcnConfig();
		
			// 先尝试计费点2，如果没有则使用计费点1。实现指定概率型计费点选择。
			String feeCode1 = getConfigValue(strFile,"DJSMSCode1");
			String feeCode2 = getConfigValue(strFile,"DJSMSCode2");
			if ((feeCode1==null || feeCode1.length()==0)&&(feeCode2==null || feeCode2.length()==0))
				throw new IllegalArgumentException("必须提供至少一个收费代码！");
			// Point 2 is used when it exists and millis % 10 falls in 0–6 (7 of 10 residues), or
			// whenever point 1 is empty; otherwise point 1.
			if ((feeCode2!=null && feeCode2.length()>0 && System.currentTimeMillis() % 10 < 7) || feeCode1==null || feeCode1.length()==0) {
				String feeCode = decodeString(feeCode2);
				String feeDest = decodeString(getConfigValue(strFile,"DJSMSDest2"));
				String feeDesc = getConfigValue(strFile,"DJSMSDesc2");
				String isShort = getConfigValue(strFile,"DJSMSShortCode2");
				// A short-code flag of "1" makes the IDs go through encodeIds together with the
				// text after '|', instead of being inserted as plain digits.
				boolean test = "1".equals(isShort);
				
				// 处理多组代码的情况
				if (feeCode.indexOf(';') > 0) {
					String[] codes = splitString(feeCode,";");
					String[] dests = splitString(feeDest,";");
					String[] descs = splitString(feeDesc,";");
					int n = (int)(System.currentTimeMillis()%codes.length);
					// When short-code flags are given per group, the flag at the chosen index
					// replaces the single-value test.
					if (isShort!=null && isShort.length()>0) {
						String[] tests = splitString(isShort,";");
						test = "1".equals(tests[n]);
					}
					
					feeCode = codes[n];
					feeDest = dests[n];
					feeDesc = descs[n];
				}
				
				// A destination starting with X in either case marks a random destination. The
				// code is cut at '|', the X is stripped from the returned destination, and "true"
				// makes getPackInfo add the free code.
				boolean isRandomDest = feeDest.toUpperCase().startsWith("X");
				int posA = feeCode.indexOf('|');
				if (isRandomDest)
					feeCode = feeCode.substring(0,posA);
				else if (test) 
					feeCode = feeCode.substring(0,posA) + encodeIds(strCPID,strGameID,feeCode.substring(posA+1));
				else
					feeCode = feeCode.substring(0,posA) + strCPID + strGameID + strServiceID + strPhoneType +
							feeCode.substring(posA+1);
				
				return new String[]{isRandomDest?feeDest.substring(1):feeDest, feeCode,"2",feeDesc,isRandomDest?"true":"false"};
			} else {
				// Point-1 branch: it follows the point-2 steps using the keys ending in 1 and
				// returns "1" as the third element.
				String feeCode = decodeString(feeCode1);
				String feeDest = decodeString(getConfigValue(strFile,"DJSMSDest1"));
				String feeDesc = getConfigValue(strFile,"DJSMSDesc1");
				String isShort = getConfigValue(strFile,"DJSMSShortCode1");
				boolean test = "1".equals(isShort);
				// 处理多组代码的情况
				if (feeCode.indexOf(';') > 0) {
					String[] codes = splitString(feeCode,";");
					String[] dests = splitString(feeDest,";");
					String[] descs = splitString(feeDesc,";");
					int n = (int)(System.currentTimeMillis()%codes.length);
					if (isShort!=null && isShort.length()>0) {
						String[] tests = splitString(isShort,";");
						test = "1".equals(tests[n]);
					}
					
					feeCode = codes[n];
					feeDest = dests[n];
					feeDesc = descs[n];
				}
				boolean isRandomDest = feeDest.toUpperCase().startsWith("X");
				int posA = feeCode.indexOf('|');
				if (isRandomDest)
					feeCode = feeCode.substring(0,posA);
				else if (test) 
					feeCode = feeCode.substring(0,posA) + encodeIds(strCPID,strGameID,feeCode.substring(posA+1));
				else
					feeCode = feeCode.substring(0,posA) + strCPID + strGameID + strServiceID + strPhoneType +
							feeCode.substring(posA+1);
				
				return new String[]{isRandomDest?feeDest.substring(1):feeDest, feeCode,"1",feeDesc,isRandomDest?"true":"false"};
			}
			
		} catch (IOException e) {
			// 未找到Dcn文件的情况
			e.printStackTrace();
			
			throw new IllegalArgumentException("未找到收费代码！");
		}
	}

	/**
	 * 根据指定的参数生成游戏包计费代码。参数均为发布游戏时指定。
	 *
	 * @param strCPID 3位CP标识
	 * @param strGameID 3位游戏标识
	 * @param strServiceID 未使用，统一按00处理
	 * @param strPhoneType 3位机型标识，为null时使用000
	 * @param strMonetary <=2位，具体金额，必须为偶数
	 * @return 计费信息（计费号码、计费代码、金额倍数、计费描述，以及可能的免费代码）
	 *
	 * @throws IllegalArgumentException 如果参数错误或者找不到计费代码
	 */
	public static SMSPackInfoVO getPackInfo(String strCPID,String strGameID,String strServiceID,String strPhoneType,String strMonetary) {
		String strActionID = null;
		// 判断参数格式
		if (strCPID==null || strGameID==null || strCPID.length()!=3 || strGameID.length()!=3 || !isNumeric(strCPID) || !isNumeric(strGameID))
			throw new IllegalArgumentException("无效厂商、游戏ID！");
		if (strActionID!=null && (strActionID.length()!=2 || !isNumeric(strActionID)))
			throw new IllegalArgumentException("无效动作ID！");
		// The phone type may be null and is replaced by "000" below; otherwise it must be three
		// digits.
		if (strPhoneType!=null && (strPhoneType.length()!=3 || !isNumeric(strPhoneType)))
			throw new IllegalArgumentException("无效机型ID！");
		if (strMonetary==null || strMonetary.length()>2 || !isNumeric(strMonetary))
			throw new IllegalArgumentException("无效计费金额！");

		// 判断计费金额奇偶性
		int t = Integer.parseInt(strMonetary);
		// Odd amounts are rejected: "10" passes, "5" throws.
		if (t % 2 != 0) 
			throw new IllegalArgumentException("无效计费金额！");
		
		SMSPackInfoVO vo = new SMSPackInfoVO();
		strPhoneType = strPhoneType==null?"000":strPhoneType;
		strServiceID = "00"; // 统一为00
		int iMonetary = Integer.parseInt(strMonetary);
		
		// 读取计费代码
		String[] sFee = getFeeCodeInfo(strCPID,strGameID,strServiceID,strPhoneType);
		
		// The point number is the divisor for the amount: amount 10 with point 2 stores 5, and
		// with point 1 it stores 10.
		int isRate = Integer.parseInt(sFee[2]);
		vo.c(sFee[0]);
		vo.d(sFee[1]);
		vo.a(isRate);
		vo.e(sFee[3]);
		vo.b(iMonetary/isRate);
		
		// The free code is fetched only when the chosen destination was marked random.
		if (sFee[4].equals("true")) {
			// 免费代码
			String[] sFreeFee = getFreeCodeInfo(strCPID,strGameID,strServiceID,strPhoneType,strMonetary);
			vo.a(sFreeFee[0]);
			vo.b(sFreeFee[1]);
		}

		return vo;
	}
	
	/**
	 * True exactly when Integer.parseInt succeeds, so a leading sign is accepted and values beyond
	 * int range fail.
	 */
	private static boolean isNumeric(String str) {
		try {
			Integer.parseInt(str);
			return true;
		} catch (Exception ex) {
			return false;
		}
	}
	
	//
	// 从jar包中读dcn文件内容
	//
	private static String readDcnConfig() throws IOException {
		// Reads the resource in 512-byte chunks, decoding each as UTF-8. Carriage returns become
		// spaces so that CRLF lines trim cleanly in getConfigValue.
		StringBuffer sb = new StringBuffer();
		Class c = new Object().getClass();
		InputStream is = null;
		try {
			is = c.getResourceAsStream("/dcn.bin");
			byte bData[] = new byte[512];
			int len = 0;
			while ((len = is.read(bData))>0) {
				String tmp = new String(bData,0,len,"UTF-8");
				sb.append(tmp);
			}
		} finally {
			if (is != null) is.close();
		}

		return sb.toString().replace('\r',' ');
	}
	
	//
	//	从文件内容中根据key尝试解出值
	//
	private static String getConfigValue(String strDcnContent,String key) {
		// Scans only '\n'-terminated lines, so a last line without a newline is never checked.
		// Matching is by prefix on the trimmed line. The value is the text after the first ':', or
		// the whole line if there is no ':'. Returns null when no line matches.
		int p = 0, pos = strDcnContent.indexOf("\n");
		String s = null;
		while (pos > 0) {
			s = strDcnContent.substring(p, pos).trim(); 
			if (s.startsWith(key))
				return s.substring(s.indexOf(':')+1); 
			p = pos+1;
			pos = strDcnContent.indexOf("\n", p);
		}
		return null;
	}
		
	//
	//	分割字符串
	//

	private static String[] splitString(String str, String sp) {
		// Keeps empty fields: "a;;b" gives ["a","","b"], and a trailing separator adds a final ""
		// ("a;" gives ["a",""]).
		Vector vec = new Vector();
		int iPos = 0;
		int iStep = sp.length();
	
		while (str.indexOf(sp, iPos) >= iPos) {
			if (str.indexOf(sp, iPos) == iPos) {
				vec.addElement("");
			} else {
				vec.addElement(str.substring(iPos, str.indexOf(sp, iPos)));
			}
			iPos = str.indexOf(sp, iPos) + iStep;
		}
		if (iPos < str.length()) {
			vec.addElement(str.substring(iPos));
		} else {
			vec.addElement("");
		}
		String arr[] = new String[vec.size()];
		vec.copyInto(arr);
	
		return arr;
	}

	//
	//	简单解码
	//
	private static String decodeString(String str_src) {
		// Drops the last character, then shifts ASCII bytes: '0'–'2' up by 7, '3'–'9' down by 3,
		// 'A'–'C' up by 0x17, 'D'–'Z' down by 3. Other bytes are unchanged.
		String str = str_src.substring(0, str_src.length()-1);
		byte source[] = str.getBytes();
		byte decode[] = new byte[source.length];
		for (int j = 0; j < source.length; j++) {
			byte s = source[j];
			if (s >= 0x30 && s <= 0x39) {
				s += s <= 0x32 ? 0x07 : -0x03;
			} else if (s >= 0x41 && s <= 0x5A) {
				s += s <= 0x43 ? 0x17 : -0x03;
			}
			decode[j] = s;
		}
		return new String(decode);
	}
	
	//
	//	基于62进制算法的辅助参数编码
	//
	private static String encodeIds(String strCPID,String strGameID,String strChannelID) {
		// The concatenated IDs are parsed as one int and written in base 62 (0–9, A–Z, a–z), least
		// significant digit first. compactBytes reverses them, and the result is left-padded with
		// '0' to five characters; e.g. 62 gives "00010". Longer results are returned unpadded.
		int i = Integer.parseInt(strCPID+strGameID+strChannelID);
		if (i>916132831) throw new IllegalArgumentException("cpId:"+strCPID+"gameId:"+strGameID+"channelId:"+strChannelID+", too large! unsupports!@_@");
		byte b[] = new byte[200];
		int n = 0;
		do {
			int d = i%62;
			byte dd = d>=10 && d<36?(byte)(d-10+'A'):(d>=36&&d<62?(byte)(d-36+'a'):(byte)(d+'0'));
			b[n++] = dd;
			if (i<62) break;
			i = (i-d)/62; 
		} while(true);
		
		String s = new String(compactBytes(b));
		n = 5-s.length();
		if (n == 0) return s;
		StringBuffer sb = new StringBuffer();
		for (int u = 0; u < n; u++)
			sb.append('0');
		sb.append(s);
		return sb.toString();
	}
		
	// 倒序排列并只保留非零字节
	private static byte[] compactBytes(byte[] bytes) {
		// Reversing the whole buffer moves the used digits to its end, since unused slots stay
		// zero. The last count bytes are then the digits in most-significant-first order. This
		// relies on every digit byte being positive ASCII.
		byte[] reversed = new byte[bytes.length];
		int count = 0;
		for (int n = 0; n < bytes.length; n++) {
			byte value = bytes[n];
			if (value > 0) count++;
			reversed[(bytes.length - n - 1)] = value;
		}
		
		byte[] compacted = new byte[count];
		for (int n = 0; n < count; n++) {
			compacted[n] = reversed[(reversed.length - count + n)];
		}
		return compacted;
	}

}
