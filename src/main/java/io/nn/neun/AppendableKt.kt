package io.nn.neun

public fun <T : Appendable> T.appendAll(vararg value: CharSequence): T {
    for (item in value) append(item)
    return this
}

/**
 * transform takes precedence; a null element matches CharSequence? and is passed to append(null).
 */
internal fun <T> Appendable.appendElement(element: T, transform: ((T) -> CharSequence)?) {
    when {
        transform != null -> append(transform(element))
        element is CharSequence? -> append(element)
        element is Char -> append(element)
        else -> append(element.toString())
    }
}

/**
 * Appends a line break.
 */
@SinceKotlin("1.4")
public inline fun Appendable.appendLine(): Appendable = append('\n')

/**
 * Appends the specified [value] character and then appends a line break.
 */
@SinceKotlin("1.4")
public inline fun Appendable.appendLine(value : Char): Appendable  {
    return append(value).appendLine()
}

/**
 * Appends the string representation of the specified [value] and then appends a line break.
 */
@SinceKotlin("1.4")
public inline fun Appendable.appendLine(value : CharSequence?): Appendable {
    return append(value).appendLine()
}

@SinceKotlin("1.4")
@Suppress("UNCHECKED_CAST")
public fun <T : Appendable> T.appendRange(value: CharSequence, startIndex: Int, endIndex: Int): T {
    // Appendable.append returns this Appendable, so the cast hands back the receiver typed as T.
    return append(value, startIndex, endIndex) as T
}
