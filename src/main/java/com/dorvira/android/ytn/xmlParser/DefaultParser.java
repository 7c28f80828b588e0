package com.dorvira.android.ytn.xmlParser;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Subclasses list tag names in keys, and only those elements reach the manage hooks. booleanTag
 * records whether each listed tag is currently open.
 */
public abstract class DefaultParser extends DefaultHandler {
	protected HashMap<String, Object> dataMap = new HashMap<String, Object>();
	protected HashMap<String,Boolean> booleanTag = new HashMap<String, Boolean>();
	
	protected String[] keys = {};
	
	protected StringBuilder strBuilder = new StringBuilder();
	
	public DefaultParser () {}
	
	public DefaultParser(String[] keys) {
		this.keys = keys;
	}

	@Override
	public void startDocument() {
		// Clearing here lets one instance parse several documents. A map obtained earlier from
		// getDataMap is the same object, so it is emptied too.
		dataMap.clear();
		booleanTag.clear();
		
		for (String key : keys) {
			booleanTag.put(key, false);
		}
		
		manageStartDocument();
	}
	
	/**
	 * startDocument 이벤트가 발생 할때 불려집니다.
	 * 데이터 테이블 요소 추가 등을 할 수 있습니다. 
	 */
	protected abstract void manageStartDocument();
	
	@Override
	public void startElement(String uri, String localName, String name, Attributes attributes) {
		
		// Matching uses localName, not the qualified name.
		if (booleanTag.containsKey(localName)) {
			booleanTag.put(localName, true);
			manageElementAtStartElement(uri, localName, name, attributes);
		}
	}
	
	/**
	 * startElement 이벤트가 발생해 booleanTag에 존재하는 요소인지 비교후 
	 * 존재한다면 해당 이벤트가 발생됬을때 수행합니다.
	 * @param attributes: attribute에 저장 된 데이터를 가져오기 위한 인자 값 
	 */
	protected abstract void manageElementAtStartElement(String uri, String localName, String name, Attributes attributes);

	@Override
	public void endElement(String uri, String localName, String name) {
		
		if (booleanTag.containsKey(localName)) {
			// Nested tags with the same name share one flag, so closing the inner one clears it.
			booleanTag.put(localName, false);
			manageElementAtEndElement(uri, localName, name);
		}
	}
	
	/**
	 * booleanTag 에 존재하는 이벤트가 끝났을때 수행합니다..
	 */
	protected abstract void manageElementAtEndElement (String uri, String localName, String name);

	/**
	 * xml 파싱으로 모인 데이터를 리턴합니다.
	 */
	public HashMap<String, Object> getDataMap() {
		return dataMap;
	}
}
