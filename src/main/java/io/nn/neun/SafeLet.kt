package io.nn.neun

/** block's result for two non-null values, else null. */
inline fun <A : Any, B : Any, R> safeLet2(a: A?, b: B?, block: (A, B) -> R): R? =
    if (a != null && b != null) block(a, b) else null

/** block's result for three non-null values, else null. */
inline fun <A : Any, B : Any, C : Any, R> safeLet3(a: A?, b: B?, c: C?, block: (A, B, C) -> R): R? =
    if (a != null && b != null && c != null) block(a, b, c) else null
