/*
 * Checks how PScrapper reads a fixed two-item list shaped like IMDb search results. It covers how
 * a result is picked, how a title id is read from a path or from markup, and how list numbering is
 * stripped from titles.
 */
package com.dorvobex.imdbscrapper

import com.dorvobex.imdbscrapper.ext.removeLeadingNumber
import org.jsoup.Jsoup
import org.jsoup.select.Elements
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test

/** The rules PScrapper reads IMDb's search results by. */
class PScrapperParsingTest {
    /**
     * The first result's title contains the searched word, so only an exact match, once the number
     * is dropped, picks the second result.
     */
    private val results = Jsoup.parse(
        """
        <ul>
        <li class="ipc-metadata-list-summary-item"><a class="ipc-title-link-wrapper" href="/title/tt4415360/?ref_=sr_t_1"><h3 class="ipc-title__text">1. The Science of Interstellar</h3><span class="ipc-rating-star--rating">7.9</span></a></li>
        <li class="ipc-metadata-list-summary-item"><a class="ipc-title-link-wrapper" href="/title/tt0816692/?ref_=sr_t_2"><h3 class="ipc-title__text">2. Interstellar</h3><span class="ipc-rating-star--rating">8.7</span></a></li>
        </ul>
        """
    ).select("li.ipc-metadata-list-summary-item")

    @Test
    fun findContentElementMatchesTheTitleWithoutItsNumberInAnyCase() {
        val (element, name, rating) = PScrapper.findContentElement(results, "INTERSTELLAR", 0)
        assertEquals("/title/tt0816692/?ref_=sr_t_2", element?.attr("href"))
        assertEquals("Interstellar", name)
        assertEquals("8.7", rating)
    }

    @Test
    fun findContentElementFallsBackToTheFirstResultAndAnEmptyListToNull() {
        // No title matches, so the first result is taken, with the query itself as the name and an
        // empty rating; an empty list gives a null element.
        val (element, name, rating) = PScrapper.findContentElement(results, "Dune", 0)
        assertSame(results[0], element)
        assertEquals("Dune", name)
        assertEquals("", rating)
        assertNull(PScrapper.findContentElement(Elements(), "Dune", 0).first)
    }

    @Test
    fun extractTitleIdReadsTheIdOfATitlePath() {
        assertEquals("tt0816692", PScrapper.extractTitleId("/title/tt0816692/?ref_=sr_t_2"))
        // The whole element's HTML works too: its first title path gives the id.
        assertEquals("tt4415360", PScrapper.extractTitleId(results[0].toString()))
        assertNull(PScrapper.extractTitleId("/name/nm0634240/"))
        assertNull(PScrapper.extractTitleId(null))
    }

    @Test
    fun removeLeadingNumberDropsOnlyALeadingNumberDotAndSpace() {
        assertEquals("Dune", "12. Dune".removeLeadingNumber())
        assertEquals("1917", "3. 1917".removeLeadingNumber())
        // Here no dot and space follow the number, and in the next case the number is not at the
        // start, so both titles stay as they are.
        assertEquals("2001: A Space Odyssey", "2001: A Space Odyssey".removeLeadingNumber())
        assertEquals("Ocean's 11. Again", "Ocean's 11. Again".removeLeadingNumber())
    }
}
