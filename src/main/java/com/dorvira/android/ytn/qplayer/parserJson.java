/*
 * Turns a JSON object of player settings into public fields, starting from defaults the
 * constructor sets. setJson walks the top-level keys and dispatches on each name; the nested
 * objects (pmode, position, limit, rarea, callback) and the playlist array are walked by their own
 * key loops, and unknown keys are ignored. Coordinate strings containing "." are read as fractions
 * of the frame width or height passed to the constructor; other strings are read as absolute
 * integers. A JSONException ends parsing at that key, so fields set before it keep their new
 * values. A non-numeric integer string throws NumberFormatException, which the catch does not
 * handle, so it reaches the caller.
 */
package com.dorvira.android.ytn.qplayer;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * json 파서
 * 
 */
public class parserJson {
	
	/**
	 * Base for fractional horizontal values (x, w, and the l and r sides of limit and rarea);
	 * frameHeight plays the same role for y, h, t and b.
	 */
	public int frameWidth;
	public int frameHeight;
	public String image;
	public boolean isLive;
	public boolean isAttach;
	/**
	 * Each pmode flag is true for "p" and false for "r". Any other value leaves it as it was,
	 * which is true by default.
	 */
	public boolean XMODE;
	public boolean YMODE;
	public boolean WMODE;
	public boolean HMODE;
	public boolean MMODE;
	public boolean showStatusBar;
	/**
	 * The constructor sets every side to -1, and "limit" overwrites only the sides it names, so a
	 * missing side stays -1.
	 */
	public Rect limitRect = new Rect();
	/**
	 * Starts as an all-zero Rect, and "rarea" overwrites only the sides it names.
	 */
	public Rect returnArea = new Rect();
	public qPlayerProperty.DRAG_MODE drag_mode;
	public qPlayerProperty.DRAG_TYPE drag_type;
	

	/**
	 * Filled from "position". Each value is either scaled by the frame size or taken as an
	 * integer.
	 */
	public int x;
	public int y;
	public int w;
	public int h;

	/**
	 * m_scriptKey and m_scriptVal are parallel lists, so index i of one pairs with index i of the
	 * other. setJson only appends to them, so each call adds to what earlier calls left.
	 */
	public ArrayList<String> m_scriptKey = new ArrayList<String>();
	public ArrayList<String> m_scriptVal = new ArrayList<String>();
	/**
	 * srcUrl and ctrlUrl are parallel lists with one slot per playlist entry. A slot holds "" when
	 * its entry lacks that key.
	 */
	public ArrayList<String> srcUrl = new ArrayList<String>();
	public ArrayList<String> ctrlUrl = new ArrayList<String>();
	
	/**
	 * Defaults to 3000. The JSON value is read as a string and then parsed as an int.
	 */
	public int isControlViewHold; 
	public int isControlViewHold_Pause; 
	public boolean playMute;	
	public boolean autoplay;
	public int playtime;
	public String htmlid;
	public boolean  swipeSeek;
	public int swipeseektime;
	public boolean onlyFull;
	public boolean isdeviceorienenable;
	/**
	 * Defaults to 20, and setJson caps it at 100. Values below zero are stored as given.
	 */
	public int reVolumPer;
	public boolean autopause;
	/**
	 * Filled from the "startplaynum" key, not a key named "playnum".
	 */
	public int playnum;
	public int replaynum;
	public boolean isVerticalfull;
	
	/**
	 * parserJson 생성자
	 * 
	 * @param frameWidth 가로 길이
	 * @param frameHeight 세로 길이
	 */
	public parserJson( int frameWidth, int frameHeight)
	{
		// These two sizes must be set before setJson runs, because every fractional coordinate is
		// multiplied by them.
		this.frameWidth = frameWidth;
		this.frameHeight = frameHeight;
		
		image = "";		
		isLive = true;
		isAttach = false;
		XMODE = true;
		YMODE = true;
		WMODE = true;
		HMODE = true;
		MMODE = true ;
		limitRect.set(-1, -1, -1, -1);
		showStatusBar = false;
        drag_mode = qPlayerProperty.DRAG_MODE.ZOOM;
		drag_type = qPlayerProperty.DRAG_TYPE.DOWN;
		x = 0;
		y = 0;
		w = 0;
		h = 0;
		
		// The lists were just created by their field initialisers, so each isEmpty check is true
		// here and nothing is cleared.
		if(!m_scriptKey.isEmpty())
			m_scriptKey.clear();

		if(!m_scriptVal.isEmpty())
			m_scriptVal.clear();
		
		if(!srcUrl.isEmpty())
			srcUrl.clear();
		
		if(!ctrlUrl.isEmpty())
			ctrlUrl.clear();
	
		isControlViewHold = 3000;
		isControlViewHold_Pause = 3000;
		
	    playMute = false;	
		autoplay = true;
		playtime = 0;
		htmlid = "";
		swipeSeek = false;
		swipeseektime =0;
		onlyFull = false;
		isdeviceorienenable = true;
		reVolumPer = 20;
		autopause = true;
		playnum = 0;
		replaynum = 0;
		isVerticalfull = true;
	}
	
	/**
	 * json에 근거하여 초기화 시킴
	 * 
	 * @param obj json 오브젝트
	 */
	public void setJson(JSONObject obj)
	{
		Iterator<String> keyList; 
		
		try{
			
			// Only top-level keys are visited here; the nested objects are handled inside the
			// matching branch.
			keyList = obj.keys();
			
			//depth1 parsing
			while(keyList.hasNext()){
				
				String key = String.valueOf(keyList.next());
				
				/*
				 *@param src: json 스트링
				 */
				if(key.equals("src")){	
					
				}
				/*
				 *@param src: 이미지 스트링
				 */
				else if(key.equals("image")){
					image = obj.getString(key);
				}
				/*
				 *@param src: PMODE
				 *@param x: xmode
				 *@param y: ymode
				 *@param w: wmode
				 *@param h: hmode
				 */
				else if(key.equals("pmode")){
					
					// getJSONObject throws if "pmode" is not an object, and that ends the whole
					// parse.
					JSONObject mode = obj.getJSONObject(key);
					Iterator<String> keyListM = mode.keys();
					
					while(keyListM.hasNext()){
						String mkey = String.valueOf(keyListM.next());
						String val = mode.getString(mkey);
						
						if(mkey.equals("x")){
							if(val.equals("p")){
								XMODE = true;
							}
							else if(val.equals("r")){
								XMODE = false;
							}
						}
						else if(mkey.equals("y")){
							if(val.equals("p")){
								YMODE = true;
							}
							else if(val.equals("r")){
								YMODE = false;
							}
						}
						else if(mkey.equals("w")){
							if(val.equals("p")){
								WMODE = true;
							}
							else if(val.equals("r")){
								WMODE = false;
							}
						}
						else if(mkey.equals("h")){
							if(val.equals("p")){
								HMODE = true;
							}
							else if(val.equals("r")){
								HMODE = false;
							}
						}
					}
				}
				/*
				 *@param src: MMODE
				 */
				else if(key.equals("mmode")){
					
					// getBoolean throws a JSONException for values it cannot read as a boolean,
					// which stops parsing of the remaining keys.
					MMODE = obj.getBoolean(key);
				}
				/*
				 *@param src: dmode
				 */
				else if(key.equals("dmode")){
					// Strings other than "none", "move" and "zoom" leave drag_mode unchanged,
					// which is ZOOM by default.
					String dMode = obj.getString(key);
					
					if(dMode.equals("none"))
					{
						drag_mode = qPlayerProperty.DRAG_MODE.NONE;
					}
					else if(dMode.equals("move"))
					{
						drag_mode = qPlayerProperty.DRAG_MODE.MOVE;
					}
					else if(dMode.equals("zoom"))
					{
						drag_mode = qPlayerProperty.DRAG_MODE.ZOOM;
					}
				}	
				/*
				 *@param src: dtype
				 */
				else if(key.equals("dtype")){
					// Only "up" and "down" are recognised. Any other string leaves the default
					// DOWN or a previously parsed value.
					String dType = obj.getString(key);
					
					if(dType.equals("up"))
					{
						drag_type = qPlayerProperty.DRAG_TYPE.UP;
					}
					else if(dType.equals("down"))
					{
						drag_type = qPlayerProperty.DRAG_TYPE.DOWN;
					}
				}		
				/*
				 *@param src: position 좌표
				 *@param x: 가로 좌표
				 *@param y: 세로 좌표
				 *@param w: 가로 길이
				 *@param h: 세로 길이
				 */
				else if(key.equals("position")){
					JSONObject pos = obj.getJSONObject(key);
					Iterator<String> keyListM = pos.keys();
					
					while(keyListM.hasNext()){
						String mkey = String.valueOf(keyListM.next());
						String val = pos.getString(mkey);
						
						if(mkey.equals("x")){
							// The "." test picks the unit. With frameWidth 1280, "0.5" gives x =
							// 640 and "1.0" gives 1280, while "1" gives x = 1. The cast to int
							// truncates.
							if(val.indexOf(".") != -1){
								x = (int)(frameWidth * Float.parseFloat(val));
							}
							else{
								x = Integer.parseInt(val);
							}
						}
						else if(mkey.equals("y")){
							if(val.indexOf(".") != -1){
								y = (int)(frameHeight * Float.parseFloat(val));
							}
							else{
								y = Integer.parseInt(val);
							}
						}
						else if(mkey.equals("w")){
							if(val.indexOf(".") != -1){
								w = (int)(frameWidth * Float.parseFloat(val));
							}
							else{
								w = Integer.parseInt(val);
							}
						}
						else if(mkey.equals("h")){
							if(val.indexOf(".") != -1){
								h = (int)(frameHeight * Float.parseFloat(val));
							}
							else{
								h = Integer.parseInt(val);
							}
						}
					}
				}
				/*
				 *@param src: attach
				 */
				else if(key.equals("attach")){
					
					isAttach = obj.getBoolean(key);
				}
				/*
				 *@param src: limit 범위
				 *@param l: 왼쪽
				 *@param t: 위쪽
				 *@param r: 오른쪽
				 *@param b: 아래쪽
				 */
				else if(key.equals("limit")){
					
					// Uses the same fraction-or-integer rule as position. For example, with
					// frameHeight 720, "t":"0.25" sets top to 180.
					JSONObject pos = obj.getJSONObject(key);
					Iterator<String> keyListM = pos.keys();
					
					while(keyListM.hasNext()){
						
						String mkey = String.valueOf(keyListM.next());
						String val = pos.getString(mkey);
						
						if(mkey.equals("l")){
							if(val.indexOf(".") != -1){
								limitRect.left = (int)(frameWidth * Float.parseFloat(val));
							}
							else{
								limitRect.left = Integer.parseInt(val);
							}
						}
						else if(mkey.equals("t")){
							if(val.indexOf(".") != -1){
								limitRect.top = (int)(frameHeight * Float.parseFloat(val));
							}
							else{
								limitRect.top = Integer.parseInt(val);
							}
						}
						else if(mkey.equals("r")){
							if(val.indexOf(".") != -1){
								limitRect.right = (int)(frameWidth * Float.parseFloat(val));
							}
							else{
								limitRect.right = Integer.parseInt(val);
							}
						}
						else if(mkey.equals("b")){
							if(val.indexOf(".") != -1){
								limitRect.bottom = (int)(frameHeight * Float.parseFloat(val));
							}
							else{
								limitRect.bottom = Integer.parseInt(val);
							}
						}
					}
				}
				/*
				 *@param src: rarea 리턴 영역
				 *@param l: 왼쪽
				 *@param t: 위쪽
				 *@param r: 오른쪽
				 *@param b: 아래쪽
				 */
				else if(key.equals("rarea")){
					
					// Uses the same rules as limit, but a side that is not given keeps 0 (or the
					// value from an earlier call) instead of -1.
					JSONObject pos = obj.getJSONObject(key);
					Iterator<String> keyListM = pos.keys();
					
					while(keyListM.hasNext()){
						String mkey = String.valueOf(keyListM.next());
						String val = pos.getString(mkey);
						
						if(mkey.equals("l")){
							if(val.indexOf(".") != -1){
								returnArea.left = (int)(frameWidth * Float.parseFloat(val));
							}
							else{
								returnArea.left = Integer.parseInt(val);
							}
						}
						else if(mkey.equals("t")){
							if(val.indexOf(".") != -1){
								returnArea.top = (int)(frameHeight * Float.parseFloat(val));
							}
							else{
								returnArea.top = Integer.parseInt(val);
							}
						}
						else if(mkey.equals("r")){
							if(val.indexOf(".") != -1){
								returnArea.right = (int)(frameWidth * Float.parseFloat(val));
							}
							else{
								returnArea.right = Integer.parseInt(val);
							}
						}
						else if(mkey.equals("b")){
							if(val.indexOf(".") != -1){
								returnArea.bottom = (int)(frameHeight * Float.parseFloat(val));
							}
							else{
								returnArea.bottom = Integer.parseInt(val);
							}
						}
					}
				}
				/*
				 *@param src: status 바
				 */
				else if(key.equals("status")){
					
					showStatusBar = obj.getBoolean(key);
				}
				/*
				 *@param src: 라이브
				 */
				else if(key.equals("live")){
					
					isLive = obj.getBoolean(key);
				}
				/*
				 *@param src: 콜백
				 */
				else if(key.equals("callback")){
					
					// Every key of the callback object is appended with its string value. A key
					// repeated across calls is stored twice, not replaced.
					JSONObject mode = obj.getJSONObject(key);
					Iterator<String> keyListM = mode.keys();
					
					while(keyListM.hasNext()){
						String mkey = String.valueOf(keyListM.next());
						String val = mode.getString(mkey);
						
						// Adding at index size() appends to the end. Using the same index for both
						// lists keeps them aligned.
						int so = m_scriptKey.size();
						m_scriptKey.add(so, mkey);
						m_scriptVal.add(so, val);
					}					
				}
				/*
				 *@param src: 홀드
				 */
				else if(key.equals("controlviewhold")){
					
					// The value is read as a string, so both 3000 and "3000" work. A value that is
					// not an integer string, such as "3.5", throws NumberFormatException.
					int val = Integer.parseInt(obj.getString(key));
					isControlViewHold = val;
				}
				/*
				 *@param src: 퍼즈 홀드
				 */
				else if(key.equals("controlviewhold_pause")){
					
					int val = Integer.parseInt(obj.getString(key));
					isControlViewHold_Pause = val;		
				}
				/*
				 *@param src: 음소거
				 */
				else if(key.equals("mute")){
					
					playMute = obj.getBoolean(key);			
				}
				
				/*
				 *@param src: 유알엘
				 */
				else if(key.equals("controlurl")){
				}
				/*
				 *@param src: 오토플레이
				 */
				else if(key.equals("autoplay")){
					
					autoplay = obj.getBoolean(key);			
				}
				/*
				 *@param src: 플레이시간
				 */
				else if(key.equals("playtime")){
					String val = obj.getString(key);	
					playtime = Integer.parseInt(val);	
				}
				/*
				 *@param src: HTML id
				 */
				else if(key.equals("htmlid")){
					
					htmlid = obj.getString(key);			
				}
				/*
				 *@param src: 스와이프 시크
				 */
				else if(key.equals("swipeseek")){
					
					swipeSeek = obj.getBoolean(key);			
				}
				/*
				 *@param src: 스와이프 시크 타임
				 */
				else if(key.equals("swipeseektime")){
					String val = obj.getString(key);	
					swipeseektime = Integer.parseInt(val);	
				}
				/*
				 *@param src: 전체 화면 전용
				 */
				else if(key.equals("onlyfull")){
					
					onlyFull = obj.getBoolean(key);			
				}
				/*
				 *@param src: 디바이스 방향 이네이블
				 */
				else if(key.equals("deviceorienenable")){
					
					isdeviceorienenable = obj.getBoolean(key);			
				}
				/*
				 *@param src: 볼륨 퍼센테지
				 */
				else if(key.equals("revolumper")){
					String val = obj.getString(key);	
					// The cap keeps the value usable as a percentage of the maximum volume. For
					// example, "150" becomes 100.
					reVolumPer = Integer.parseInt(val);			
					if(reVolumPer > 100)
						reVolumPer = 100;
				}
				/*
				 *@param src: 자동 일시중지
				 */
				else if(key.equals("autopause")){
					
					autopause = obj.getBoolean(key);			
				}
				/*
				 *@param src: 플레이리스트
				 *@param src: json 스트링
				 *@param controlurl: 유알엘
				 */
				else if(key.equals("playlist")){	
					
					// An element that is not an object throws a JSONException, which stops the
					// rest of the parse, so later playlist entries and later keys are skipped.
					JSONArray src = obj.getJSONArray(key);
					
					for(int i=0; i < src.length(); i++){
						
						// Both slots are reserved before the entry's keys are read, so an entry
						// with only "src" still has a matching "" in ctrlUrl.
						ctrlUrl.add(i, "");
						srcUrl.add(i, "");
						
						// Keys other than "src" and "controlurl" inside an entry are read as
						// strings and then ignored.
						JSONObject mode = src.getJSONObject(i);
						Iterator<String> keyListM = mode.keys();
						
						
						while(keyListM.hasNext()){
							String mkey = String.valueOf(keyListM.next());
							String val = mode.getString(mkey);
							
							if(mkey.equals("src")){
								srcUrl.set(i,  val);
							}
							
							else if(mkey.equals("controlurl")){
								ctrlUrl.set(i,  val);
							}
							
						}					
					}
				}
				/*
				 *@param src: 시작 플레이 넘버
				 */
				else if(key.equals("startplaynum")){
					String val = obj.getString(key);	
					playnum = Integer.parseInt(val);			
				}
				/*
				 *@param src: 세로 풀스크린
				 */
				else if(key.equals("verticalfull")){
					
					isVerticalfull = obj.getBoolean(key);			
				}
				/*
				 *@param src: 재시작 넘버
				 */
				else if(key.equals("replaynum")){
					// This is the last recognised key. A missing key leaves replaynum at its
					// default of 0.
					String val = obj.getString(key);	
					replaynum = Integer.parseInt(val);			
				}
			}
		}
		catch(JSONException e){
		}
	}
}
