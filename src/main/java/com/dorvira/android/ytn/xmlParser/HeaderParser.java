package com.dorvira.android.ytn.xmlParser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Stores JobCode, ResultCode and ResultMsg in an XmlResponseHeaderVo under HEADER. The other keys
 * reach the hooks, but their text is not kept here.
 */
public class HeaderParser extends DefaultParser {

	public static String HEADER = "HEADER";

	private XmlResponseHeaderVo mHeader;
	
	public HeaderParser() {
		// keys here is this class's private static array, which hides the inherited field, so it
		// can be passed before super runs.
		super(keys);
	}
	
	public HeaderParser(String[] keys) {
		// The subclass's tags come first and the header tags are appended; DefaultParser matches
		// the combined list.
		super(CommonUtil.stringJoin(keys, HeaderParser.keys));
	}

	/* header Tag Name */
	private static String JobCode = "JobCode";	

	/* header Tag Name */
	private static String ResultCode = "ResultCode";
	
	/* header Tag Name */
	private static String ResultMsg = "ResultMsg";

	/* json - 게시판 다음글 받아 올 IDX 가져오기 */
	private static String TKdataIdx = "TKdataIdx";

	/* json - 팝업 유무 */
	private static String isPopUp = "isPopUp";

	/* json - 팝업 URL */
	private static String PopUpURL = "PopUpURL";
	
	/* json - 팝업 click시 연결할 URL */
	private static String PopUpLinkURL1 = "PopUpLinkURL1";

	/* json - 팝업 click시 연결할 URL */
	private static String PopUpLinkURL2 = "PopUpLinkURL2";
	
	/* json - 최대 파일 업로드 크기 */
	private static String MaxFileUpload = "MaxFileUpload";
	
	/* json - 애드몹 끌경우 필요한 코드값 */
	private static String NoADMcd = "NoADMcd";
	
	/* json - 하단배너 URL */
	private static String EventBannerURL = "EventBannerURL";

	/* json - 텍스트or음성속보 하단배너 URL */
	private static String EventIdeaBannerURL = "EventIdeaBannerURL";
	
	/* json - 라이브타입 */
	private static String LiveType = "LiveType";	

	/* json - 라이브타입 Custom Name*/
	private static String LiveTypeCN = "LiveTypeCN";	
	
	/* json - 유투브URL */
	private static String YTNYoutubeLive = "YTNYoutubeLive";	
	
	/* json - 앱 강제종료 팝업창 */
	private static String EndPopUp = "EndPopUp";	
	
	/* json - 가로OR세로 강제 모드 설정 */
	private static String SetBackForce = "SetBackForce";
	
	/* json - 강제 개발모드 */
	private static String DevelopKey = "DevelopKey";
	
	/* 테스트 용도 */
	private static String testMainUrl = "testMainUrl";
	
	private static String beforeUrl_1 = "beforeUrl_1";
	private static String afterUrl_1 = "afterUrl_1";
	private static String beforeUrl_2 = "beforeUrl_2";
	private static String afterUrl_2 = "afterUrl_2";

	/**
	 * Must stay below the name fields. Static initializers run in textual order, so declaring it
	 * earlier would fill it with nulls.
	 */
	private static String[] keys = {JobCode, ResultCode, ResultMsg, TKdataIdx, isPopUp, PopUpURL, PopUpLinkURL1, PopUpLinkURL2, MaxFileUpload, NoADMcd, EventBannerURL, EventIdeaBannerURL, LiveType, LiveTypeCN, YTNYoutubeLive, EndPopUp, SetBackForce, DevelopKey, testMainUrl, 
									beforeUrl_1, afterUrl_1, beforeUrl_2,afterUrl_2};
	
	@Override
	protected void manageStartDocument() {
		// A new object per parse means a header returned earlier is not overwritten.
		mHeader = new XmlResponseHeaderVo();
		dataMap.put(HEADER, mHeader);
	}

	@Override
	protected void manageElementAtStartElement(String uri, String localName, String name, Attributes attributes) {
		strBuilder.delete(0, strBuilder.length());
	}
	
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		// SAX may split one text node across several calls, so text is appended. Text inside
		// unlisted child tags is collected too.
		strBuilder.append(ch, start, length);
	}
	
	@Override
	protected void manageElementAtEndElement(String uri, String localName, String name) {
		// The text here is everything since the last listed start tag.
		if (JobCode.equals(localName)) {
			mHeader.setJobCode(strBuilder.toString());
		} else if (ResultCode.equals(localName)) {
			mHeader.setResultCode(strBuilder.toString());
		} else if (ResultMsg.equals(localName)) {
			mHeader.setResultMsg(strBuilder.toString());
		}
	}
	
	/**
	 * XML parser를 이용해 만든 header 데이터를 출력합니다. 
	 */
	public XmlResponseHeaderVo getHeader() {
		return mHeader;
	}

}
