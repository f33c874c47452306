/*
 * Checks SearchCard against the catalogue's index bounds and a non-numeric number.
 */
package com.seltario.abuding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class GetCardCategoryTest {
    private final GetCardCategory category = new GetCardCategory();

    @Test
    public void searchCardKnowsEachCategorysRange() {
        CardInfo first = category.SearchCard("111101");
        assertEquals("111101", first.m_numberStr);
        assertEquals(1111, first.m_category_id);
        assertEquals("111101.mp3", first.m_audio_fileName);
        assertEquals("111195.mp3", category.SearchCard("111195").m_audio_fileName);
        // Both ends of category 1111's range 1 to 95 are probed: index 96 and index 0 give null.
        assertNull(category.SearchCard("111196"));
        assertNull(category.SearchCard("111100"));
        assertEquals(1161, category.SearchCard("116106").m_category_id);
        // Category 1161 starts at index 6, so 05 is outside; "11a105" fails to parse and also
        // gives null.
        assertNull(category.SearchCard("116105"));
        assertNull(category.SearchCard("11a105"));
    }
}
