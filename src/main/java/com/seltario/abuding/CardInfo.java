/*
 * Holds a card's number text, category id and audio file name, set once by the constructor.
 */
package com.seltario.abuding;

class CardInfo {
	public String m_numberStr;
	public int m_category_id;
	public String m_audio_fileName;
	
	public CardInfo(String numberStr, int category_id, String audio_fileName) {
		m_numberStr = numberStr;
		m_category_id = category_id;
		m_audio_fileName = audio_fileName;
		
	}
}
