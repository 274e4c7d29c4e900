/*
 * One string extension built on a regex that is anchored at the start of the text.
 */
package com.dorvobex.imdbscrapper.ext

/**
 * Drops a leading "number, dot, space" prefix as IMDb numbers its search results, e.g. "3. Dune"
 * gives "Dune"; other text stays as it is.
 */
fun String.removeLeadingNumber(): String {
    // The regex needs exactly one whitespace character after the dot, so "3.Dune" stays unchanged.
    return replace(Regex("^\\d+\\.\\s"), "")
}
