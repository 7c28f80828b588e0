/*
 * Loose helpers for an Android client: screen size, logging, date strings built from a yyyyMMdd
 * base, weekday label rows, conversion between ints, shorts and big-endian byte arrays, distance,
 * bearing and coordinate formatting, network state, a bit flip over a byte buffer, and a touch hit
 * test. The only shared field is the constant DAYARRAY, so the methods can be called in any order,
 * and the instance methods use no instance state.
 */
package com.dorvira.android.ytn.xmlParser;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;

public class HP_Func {
	
	public void HP_FileSave(String _strFileName, byte[] _lpBuf)
	{
	}
	
	public int getLcdWidth(Context ctx){
		return ((WindowManager) ctx.getSystemService(Activity.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
	}
	
	public int getLcdHeight(Context ctx){
		return ((WindowManager) ctx.getSystemService(Activity.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
	}
	
	/*
	* 디버그 로그
	*/
	public static void Debug(String szFormat, Object... args) {
		// Formats the message with String.format before logging it under the tag hptop; a pattern
		// whose specifiers do not match args throws.
		Log.d("hptop", String.format(szFormat, args));
	}
	
	/*
	* RAND _num로 사용가능
	*/
	public static int RandInt(int _num){
		Random rand2 = new Random(System.currentTimeMillis());
		return rand2.nextInt(_num-1);
	}
	
	/*
	* 파일 경로 체크 경로 포함해서 사용하세요.
	*/
	public void ExistDirectory(String _sDirectory)
	{
		File sDirectory = new File(_sDirectory);	
	
		// mkdir creates only the last path element, so the parent must already exist; its result
		// is ignored.
		if(!sDirectory.isDirectory()){
			sDirectory.mkdir();
		}
	}
	
	/*
	* 시스템 날자 얻기
	*/
	public String DateTime(String _strFormat)
	{
		Date date = new Date();
		SimpleDateFormat SDT = new SimpleDateFormat(_strFormat);
        return SDT.format(date);
	}
	
	/*
	* 정수형 변환 빅엔더
	*/
	private static byte[] intToByteArray(int value){
	    ByteBuffer buffer = ByteBuffer.allocate(4);
	    buffer.putInt(value);
	    buffer.order(ByteOrder.BIG_ENDIAN);
	    return buffer.array();
	}
	
	/**
	 * Right-aligns value into four bytes: shorter arrays are left-padded with zeros and longer
	 * ones keep only their last four bytes, so {0x01, 0x02} reads as 0x00000102, which is 258.
	 */
	private static int byteArrayToInt(byte[] value){
		ByteBuffer buffer = ByteBuffer.allocate(4);
	    byte[] zero = new byte[4];
	    for(int i = 0; i < 4; ++i){
	        if(value.length+i < 4){
	            zero[i]=0;
	        }else{
	            zero[i] = value[value.length+i-4];
	        }
	    }
	    buffer = ByteBuffer.wrap(zero);
	    buffer.order(ByteOrder.BIG_ENDIAN);
	    return buffer.getInt();
	}
	
	public static short readShort(byte[] data, int offset) {
        // & binds tighter than |, so only the low byte is masked; the sign-extended high byte is
        // cut to 16 bits by the cast, so {0x12, 0x34} gives 0x1234.
        return (short)(((data[offset] << 8) | data[offset + 1] & 0xff));
    }
	
	public static byte[] shortToByteArray(short target) {
	        return new byte[]{
	                (byte)((0xff00 & target)>>8),
	                (byte)(0xff & target)
	        };
	}	
	
	/*
	* 호스트 바이트 순서 byte 변환
	*/
	public static byte[] Htonl(int num){
		// Most significant byte first: 0x12345678 becomes {0x12, 0x34, 0x56, 0x78}.
		return new byte[]{(byte)(((0xff000000 | 0x00ffffff) & num) >> 24),
				(byte)((0xff0000 & num) >> 16),
				(byte)((0xff00 & num) >> 8),
				(byte)(0xff & num)};
	}
	
	/*
	* 호스트 바이트 순서 short를 byte 로 변환
	*/
	public static byte[] Htons(short num){
		return new byte[]{(byte)((0xff00 & num)>>8),(byte)(0xff & num)};
	}
	
	/*
	* string을 byte로 변환 
	*/
	public static byte[] StrToByte(String str){
		return str.getBytes();
	}
	
	
	/*
	* 16진수 문자열에서 마지막 두 자리를 뺀 값을 정수로 변환
	*/
	public static int IntToHex(int _iData){
		// Drops the last two hex digits and reads the rest as a decimal number: 0x1234 gives
		// "1234", then "12", then 12.
		String strTemp = Integer.toHexString(_iData);
		return Integer.parseInt(strTemp.substring(0,strTemp.length()-2));
	}
	
	/*
	* 다이얼로그
	*/
	public static void SimpleDialog(Activity _Activity, String _Msg)
	{
		new AlertDialog.Builder(_Activity).setTitle("알림 !!!").setMessage(_Msg).setPositiveButton("확인", null).show();
	}
	
	/*
	* 토오스트 메세지
	*/
	public static void SimpleToast(Activity _Activity, String _Msg)
	{
		Toast.makeText(_Activity, _Msg, Toast.LENGTH_LONG).show();
	}
	

	
	/*
	* 남은 거리 계산
	*/
	public static int getRemainDis(double mylat, double mylon, double arlat, double arlon) {
		float[] results = new float[3];
		// distanceBetween writes the distance in meters to results[0] and bearings to the later
		// slots; only the distance is kept, truncated to whole meters.
		Location.distanceBetween(mylat, mylon, arlat, arlon, results);
		return (int) results[0];
	}
	
	/*
	* 거리 표시 문자열
	 * @param mylat 현재 위도
	 * @param mylon 현재 경도
     * @param Dis 거리(M)
	 */
	public static String getViewDis(double mylat, double mylon, int Dis) {
		String ad = "";
		// Below 1000 the meters are shown as is; otherwise kilometers with two truncated decimals,
		// so 1234 gives "1.23Km" and 1005 gives "1.00Km".
		if (Dis < 1000)
			ad += String.valueOf(Dis) + "m";
		else
			ad += String.valueOf(Dis / 1000) + "." + String.format("%02d", (Dis % 1000) / 10) + "Km";
		return ad;
	}

    /**
     * Same format from a float, truncated to whole meters first, so 999.9 gives "999m".
     */
    public static String getViewDis(float distance) {
        String tmpDistance = "";
        if (distance < 1000)
            tmpDistance += String.valueOf((int) distance) + "m";
        else
            tmpDistance += String.valueOf((int) distance / 1000) + "." + String.format("%02d", ((int) distance % 1000) / 10) + "Km";

        return tmpDistance;
    }

    /*
     * 위치값 형식
     * @param gpoint 위도 또는 경도
     */
	public static String getLatLong(double gpoint) {
		// Splits decimal degrees into whole degrees, whole minutes and seconds: 37.5 gives d 37,
		// m_l 30.0, m 30 and s 0.0, formatted as 37'30"0.00".
		int d = (int) gpoint;
		double m_l = ((gpoint - d) * 60);
		int m = (int) m_l;
		double s = (m_l - m) * 60;

		String mod = "";
		mod = String.valueOf(d) + "'" + String.valueOf(m) + "\"" + String.format("%.2f", s) + "\"";

		return mod;
	}
	
	public static short bearingP1toP2(double P1_latitude, double P1_longitude,
		   double P2_latitude, double P2_longitude) {
		
		double RAD_Value = 3.141592/180;
		
		 // 현재 위치 : 위도나 경도는 지구 중심을 기반으로 하는 각도이기 때문에 라디안 각도로 변환한다.
		 double Cur_Lat_radian = P1_latitude * RAD_Value;
		 double Cur_Lon_radian = P1_longitude * RAD_Value;
		
		 // 목표 위치 : 위도나 경도는 지구 중심을 기반으로 하는 각도이기 때문에 라디안 각도로 변환한다.
		 double Dest_Lat_radian = P2_latitude * RAD_Value;
		 double Dest_Lon_radian = P2_longitude * RAD_Value;
		
		 // radian distance
		 double radian_distance = 0;
		 // Central angle between the two points by the spherical law of cosines, in radians; it is
		 // reused below as the arc term of the bearing formula.
		 radian_distance = Math.acos(Math.sin(Cur_Lat_radian) * Math.sin(Dest_Lat_radian) + Math.cos(Cur_Lat_radian) * Math.cos(Dest_Lat_radian) * Math.cos(Cur_Lon_radian - Dest_Lon_radian));
		
		 // 목적지 이동 방향을 구한다.(현재 좌표에서 다음 좌표로 이동하기 위해서는 방향을 설정해야 한다. 라디안값이다.
		 // acos의 인수로 주어지는 x는 360분법의 각도가 아닌 radian(호도)값이다.
		 double radian_bearing = Math.acos((Math.sin(Dest_Lat_radian) - Math.sin(Cur_Lat_radian) * Math.cos(radian_distance))/(Math.cos(Cur_Lat_radian) * Math.sin(radian_distance)));// acos의 인수로 주어지는 x는 360분법의 각도가 아닌 radian(호도)값이다.
		 double true_bearing=0;
		 // acos only yields 0 to 180 degrees, so when the destination lies west of the start
		 // (negative sine of the longitude difference) the angle is mirrored to 360 minus it,
		 // giving a clockwise bearing from north. The cast to short then truncates the fraction.
		 if (Math.sin(Dest_Lon_radian - Cur_Lon_radian) < 0) {
		  true_bearing = radian_bearing * (180 / 3.141592);
		  true_bearing = 360 - true_bearing;
		 } else {
		  true_bearing = radian_bearing * (180 / 3.141592);
		 }
		
		 return (short) true_bearing;
	}
	
	/*
	* 숫자 문자열의 앞자리 0을 제거
	*/
	public static String DateNumSpace(String num)
	{
		int date;
		String result;
		// parseInt drops leading zeros, so "07" becomes "7"; non-numeric input throws
		// NumberFormatException.
		date = Integer.parseInt(num);
		result = Integer.toString(date);
		
		return result;
	}	
	
	/*
	* 오늘의 날짜 리턴
	*/
	public String Today(String format) {
		String d;		
		Calendar gc = Calendar.getInstance();
		SimpleDateFormat daySt = new SimpleDateFormat(format);
		d = daySt.format(gc.getTime());
		
		return d;
	}    
	
	/*
	* 오늘 형식의 날짜 리턴
	*/
	public String FormatToDate(String format, int day)
	{
		String d;
		Calendar gc = Calendar.getInstance();
		
		// Only a positive day moves the date forward; zero or a negative value keeps today.
		if(day > 0)
			gc.add(Calendar.DATE, day);
	
		SimpleDateFormat daySt = new SimpleDateFormat(format);
		d = daySt.format(gc.getTime());
		
		return d;
	}
	
	/*
	* days date 형식으로 리턴
	*/
	public String[] DaysToFullDate(String base, int isOut)
	{		
		String d;		
		Calendar gc = Calendar.getInstance();
		String[] sResult = new String[isOut];
	
		// 형식 지정
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		
		// 형식 변환
		try {
			// Each pass adds a day before formatting, so the results run in yyMMdd from the day
			// after base to isOut days after it. When base does not parse, the array stays full of
			// nulls.
			gc.setTime(sdf.parse(base));
			for(int i=0; i<isOut; i++)
			{
				gc.add(Calendar.DAY_OF_MONTH, 1);
				
				SimpleDateFormat daySt = new SimpleDateFormat("yyMMdd");				
				d = daySt.format(gc.getTime());
	
				sResult[i] = d;
			}
		} catch (ParseException e) {
		}
	
		return sResult;
	}
	
	/*
	* days date 형식으로 리턴
	*/
	public String[] BaseToDaysToFullDate(String base, int isOut)
	{
		String d;
		Calendar gc = Calendar.getInstance();
		String[] sResult = new String[isOut];
		
		// 형식 지정
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		
		// 형식 변환
		try {
			// Unlike DaysToFullDate, slot 0 holds base itself and later slots follow one day
			// apart. isOut must be at least 1, since slot 0 is written regardless.
			gc.setTime(sdf.parse(base));
			
			SimpleDateFormat daySt = new SimpleDateFormat("yyMMdd");				
			d = daySt.format(gc.getTime());
			sResult[0] = d;
			
			for(int i=1; i<isOut; i++)
			{
				gc.add(Calendar.DAY_OF_MONTH, 1);
				
				daySt = new SimpleDateFormat("yyMMdd");				
				d = daySt.format(gc.getTime());
	
				sResult[i] = d;
			}
		} catch (ParseException e) {
		}
	
		return sResult;
	}
	
	/*
	* 요일 체크
	* 일요일		: CALENDAR.SUNDAY	= 1
	* 월요일		: CALENDAR.MONDAY	= 2
	* 화요일		: CALENDAR.TUESDAY	= 3
	* 수요일		: CALENDAR.WEDNESDAY= 4
	* 목요일		: CALENDAR.THURSDAY	= 5
	* 금요일		: CALENDAR.FRIDAY	= 6
	* 토요일		: CALENDAR.SATURDAY	= 7
	*/
	public int FirstDayToWeek(String base)
	{
		Calendar gc = Calendar.getInstance();
		
		// 형식 지정
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		
		// 형식 변환
		try {
			// Yields the weekday of the day after base (1 for Sunday through 7 for Saturday). When
			// base does not parse, the exception skips the add, so today's weekday comes back.
			gc.setTime(sdf.parse(base));
			
			gc.add(Calendar.DAY_OF_MONTH, 1);
		} catch (ParseException e) {
		}
	
		return gc.get(Calendar.DAY_OF_WEEK);
	}

	/**
	 * Row r lists the seven weekday labels starting from weekday index r, with Sunday as 0.
	 */
	private static final String[][] DAYARRAY = {
			{"일","월","화","수","목","금","토"},
			{"월","화","수","목","금","토","일"},
			{"화","수","목","금","토","일","월"},
			{"수","목","금","토","일","월","화"},
			{"목","금","토","일","월","화","수"},
			{"금","토","일","월","화","수","목"},
			{"토","일","월","화","수","목","금"}
		};
	public String[] BaseToDayToWeek(String base) {
		// With v the weekday of the day after base, v % 7 picks the row starting two days after
		// base, v - 1 the row starting the day after, and (v + 5) % 7 the row starting on base
		// itself. For a Monday base v is 3, which gives rows starting Wednesday, Tuesday and
		// Monday.
		return DAYARRAY[FirstDayToWeek(base) % 7];
	}

	public String[] DaysToWeek(String base) {
		return DAYARRAY[FirstDayToWeek(base)-1];
	}
	
	public String[] ToDaysToWeek(String base) {
		return DAYARRAY[(FirstDayToWeek(base) + 5) % 7];
	}	
	
	/*
	* json count check
	*/
	public int JSONLength(String check)
	{
		JSONArray json;
		try {
			// Counts top-level elements; text that is not a JSON array, a JSON object included,
			// counts as 0.
			json = new JSONArray(check);
			return json.length();
		} catch (JSONException e) {
			return 0;
		}
	}
	
	/*
	* TMap exist check
	*/
	public static boolean TMapExistChk()
	{
		String _TMAP3DIR = Environment.getExternalStorageDirectory()+ "/" + "Tmap3" + "/" + "map" + "/" + "sktmap";
		String _TMAPDIR = Environment.getExternalStorageDirectory()+ "/" + "Tmap" + "/" + "map" + "/" + "sktmap";
		
		File s1 = new File(_TMAP3DIR);
		File s2 = new File(_TMAPDIR);
			 
		if(s1.isDirectory() || s2.isDirectory()){
	     	return true;
		}
		else{
			return false;
		}
	}

	/*
	* Buffer 암호화
	*/
	static public void BufferXOR(byte[] _strMsg, int KEYSTR)
	{
		// Flips the lowest bit of each byte from index KEYSTR to the end, in place. A second call
		// with the same KEYSTR restores the buffer, and a KEYSTR at or past the length changes
		// nothing.
		for(int i=KEYSTR;i<_strMsg.length;i++)
		{
			_strMsg[i] = (byte)(_strMsg[i] ^ (1));
		}
		
	}
	
	static public int NetWorkStatus(Context cts)
	{
		// -1 : 사용 불가
		//  1 : 모바일 네트워크 연결중
		//  2 : WiFi 연결중
		ConnectivityManager conMan = (ConnectivityManager) cts.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	    boolean bFlag01 = netInfo.isAvailable();
	    boolean bFlag02 = netInfo.isConnected();
	
	    netInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	    boolean bFlag03 = netInfo != null && netInfo.isAvailable();
	    boolean bFlag04 = netInfo != null && netInfo.isConnected();
	    
	    // Mobile is checked first, so when both links are connected the result is 1.
	    if(bFlag02 || bFlag04) // 둘 중 하나라도 연결되어 있으면.
	    {
	    	if(bFlag04){
	    		return 1;
	    	}
	    	else if(bFlag02){
	    		return 2;
	    	}
	    	
	    	return 0; // 사용가능
	    }
	    else{
	    	return -1; // 두개다 사용할 수 없다.
	    }
	}

	/*
	* 호스트 바이트 순서 4Byte 변환
	*/
	public static int Ntohl(byte netlong_1, byte netlong_2, byte netlong_3, byte netlong_4)
	{
		// Shifts bind tighter than &, so each lower byte is shifted and then masked to its own
		// lane, cutting off the sign extension of negative bytes; the first byte's extension is
		// pushed out by the 24-bit shift. For example, 0x01, 0x02, 0x03, 0x04 gives 0x01020304.
		return (((0xff000000 | 0x00ffffff) & netlong_1 << 24)) | 
								(0xff0000 & netlong_2 << 16) | 
								(0xff00 & netlong_3 << 8) | 
								(0xff & netlong_4);
	}
	
	/*
	* 호스트 바이트 순서 2Byte 변환
	*/
	public static int Ntohs(byte netshort_1, byte netshort_2)
	{
		// 0x12, 0x34 gives 0x1234; the mask stops a negative low byte such as 0xFF from
		// sign-extending over the high byte.
		return (0xff00 & netshort_1 << 8) | (0xff & netshort_2);
	}

	// 속도 계산
	public static float ms_to_kmh(float ms){
		return ms * 3.6F;
	}

	/*
	* touch 터치 좌표 체크
	*/
	public static boolean onTouchArea(float x, float y, int _TouchX, int _TouchY, int _TouchWidth, int _TouchHeight)
	{
		// Edges count as inside: an area 100 wide at x 50 accepts x from 50 to 150 inclusive.
		if(x >= _TouchX && x <= _TouchX + _TouchWidth)
		{
			if(y >= _TouchY && y <= _TouchY + _TouchHeight)
			{
				return true;
			}
		}
		
		return false;
	}

}
