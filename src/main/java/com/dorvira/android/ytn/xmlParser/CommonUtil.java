/*
 * Static helpers that share no state: a SAX pipeline that fetches XML over HTTP and runs it
 * through a caller's handler, image download, conversion between date strings and Calendar,
 * wrapping an HTML fragment for a WebView, array concatenation, lookup of a non-loopback address,
 * progress-dialog builders and stream copying. The XML helper ties into the parsers here: a
 * DefaultParser subclass is passed in, filled during parsing and handed back, so its data map can
 * then be read.
 */
package com.dorvira.android.ytn.xmlParser;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.webkit.WebView;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class CommonUtil {

	/**
	 * Builds a namespace-aware reader, tries to switch off external entities, then parses the
	 * response from sendGet into stdParser. Parser and I/O errors propagate to the caller rather
	 * than being caught here.
	 */
	public static DefaultHandler getParseDataFromHttprequest(String url, DefaultHandler stdParser)
			throws ParserConfigurationException, SAXException, IOException {

		HttpRequestor requestor = new HttpRequestor(new URL(url));

		SAXParserFactory factory = SAXParserFactory.newInstance();
		// The parsers match tags by localName, which only a namespace-aware parser fills in.
		factory.setNamespaceAware(true);
		SAXParser parser = factory.newSAXParser();
		XMLReader reader = parser.getXMLReader();
		// 외부 엔티티 해석 차단 (지원하지 않는 파서는 그대로 진행)
		try {
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXException e) {
		}
		reader.setContentHandler(stdParser);
		// parse runs synchronously and fires every handler callback before it returns, so the
		// handler returned below already holds the complete result.
		reader.parse(new InputSource(requestor.sendGet()));
		
		return stdParser;
	}

	/**
	 * Returns null when the URL is malformed, when the connection or read throws, or when
	 * BitmapFactory cannot decode the bytes; the stack trace is only printed.
	 */
	public static Bitmap getBitmapFromUrl (String url) {
		HttpURLConnection conn;
		BufferedInputStream bufin = null;
		Bitmap bitmap = null;
	
		try {
			URL u = new URL(url);
			conn = (HttpURLConnection)u.openConnection();
			bufin = new BufferedInputStream(conn.getInputStream(), 1024*10);
			bitmap = BitmapFactory.decodeStream(bufin);
			bufin.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return bitmap;
	}	
	
	
	/**
	 * stringDate를 정해진 pattern 형태로 해석해 Calendar로 변환합니다.
	 * @param stringDate : 변환할 스트링 데이터
	 * @param pattern : 날자 출력 패턴
	 */
	public static Calendar getCalendarFromString(String stringDate, String pattern) {
		// Starts at the current moment, so input that does not match pattern leaves the result at
		// now instead of failing; parsing uses the default locale and time zone.
		Calendar toDate = Calendar.getInstance();
		SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
		try {
			toDate.setTime(dateFormat.parse(stringDate));
		} catch (ParseException e) {
		}
		return toDate;
	}
	
	/**
	 * calendar 값을 "yyyy-MM-dd"형태로 변환합니다.
	 * @param calendar
	 */
	public static String getCalendarToString(Calendar calendar) {
		
		return getCalendarToString(calendar, "yyyy-MM-dd");
	}
	
	/**
	 * calendar 값을 pattern 형태로 변환합니다.
	 * @param calendar : 변환할 calendar 객체 
	 * @param pattern : 날자 출력 패턴
	 */
	public static String getCalendarToString(Calendar calendar, String pattern) {
		
		Date formatDate = calendar.getTime();
		
		return new SimpleDateFormat(pattern).format(formatDate);
		
	}
	
	/**
	 * content를 HTML로 감싸 webView에 로드합니다.
	 * @param webView : 대상 webView
	 * @param content
	 */
	public static void webViewLoadData(WebView webView, String content) {
		
		// A null webView or null content makes the call a no-op.
		if (webView != null && content != null) {
			StringBuffer sb = new StringBuffer();
			sb.append("<html><head>");
			sb.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-16le\">");
			sb.append("<style>.fontsize{font-size:12px;}</style>");
			sb.append("</head>");
			sb.append("<body class='fontsize'>");
			
			
			// % 가 들어가면 텍스트 출력이 안되는 현상 처리 
			content = content.replaceAll("%", "&#37;");
			// "%" starts a percent escape in data given to loadData, so each one was replaced
			// above by the character reference; "50%" arrives as "50&#37;".
			sb.append(content);
			
			sb.append("</body>");
			sb.append("</html>");

			webView.loadData(sb.toString(), "text/html", "UTF-8");
		}
	}
	
	/**
	 * 각각의 스트링 배열을 합한 데이터를 리턴합니다.
	 * @param arg
	 */
	public static String[] stringJoin(String[]... arg) {
		// Works in two passes: the first sums the lengths to size the result, and the second
		// copies elements in argument order, so {"a","b"} and {"c"} give {"a","b","c"}. No
		// arguments give an empty array, and a null element array throws NullPointerException.
		int length = 0;
		for (String[] array : arg) {
			length += array.length;
		}
		
		String[] stringJoin = new String[length];
		
		int last = 0;
		for (String[] array : arg) {
			for (String data : array) {
				stringJoin[last++] = data;
			}
		}
		
		return stringJoin;
	}
	
	/**
	 * Returns the first non-loopback address in interface enumeration order, which may be IPv4 or
	 * IPv6; returns null when there is none or when enumeration throws.
	 */
	public static String getLocalIpAddress() {
		try {
			Enumeration<?> en = NetworkInterface.getNetworkInterfaces();
			while (en.hasMoreElements()) {
				NetworkInterface netInterface = (NetworkInterface) en.nextElement();
				Enumeration<?> enumIpAddr = netInterface.getInetAddresses();
				while (enumIpAddr.hasMoreElements()) {
					InetAddress inetAddress = (InetAddress) enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						return inetAddress.getHostAddress();
					}
				}
			}
		} catch (SocketException ex) {
			Log.e("UTIL", ex.toString());
		}
		return null;
	}	

	
	/**
	 * msgIdx is a string resource id. The dialog is only built, not shown, and unlike createDialog
	 * it cannot be dismissed with back.
	 */
	public static ProgressDialog createWaitDialog(Context ctx, int msgIdx) {
	    ProgressDialog dialog = new ProgressDialog(ctx);
	    String message = ctx.getResources().getString(msgIdx);
	    dialog.setMessage(message);
	    dialog.setCancelable(false);
	    dialog.setIndeterminate(true);
	    return dialog;
	}
	
	public static ProgressDialog createDialog(Context ctx, int msgIdx) {
	    ProgressDialog dialog = new ProgressDialog(ctx);
	    String message = ctx.getResources().getString(msgIdx);
	    dialog.setMessage(message);
	    dialog.setCancelable(true);
	    dialog.setIndeterminate(true);
	    return dialog;
	}
	
	/**
	 * Copies in 1024-byte chunks until read reports end of stream (-1). Neither stream is closed
	 * or flushed, and any exception ends the copy silently, with only the chunks written so far in
	 * output.
	 */
	public static void CopyStream(InputStream input, OutputStream output) {
		try {
			byte[] buffer = new byte[1024];
			
			int bytesRead = 0;
			while(true) {
				bytesRead = input.read(buffer, 0, buffer.length);
				if(bytesRead == -1) {
					break;
				} else {
					output.write(buffer, 0, bytesRead);
				}
			}			
			
		} catch (Exception e) {
		}
	}
}
