package io.nn.neun

import kotlin.reflect.KClass
import kotlin.reflect.KClassifier
import kotlin.reflect.KType
import kotlin.reflect.KTypeParameter
import kotlin.reflect.jvm.internal.KTypeImpl
import kotlin.reflect.jvm.internal.KotlinReflectionInternalError
import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.ClassKind

/**
 * The JVM classifier for a [KClassifier] is calculated as follows:
 *
 * - If the classifier is a [KClass], the JVM classifier is that class
 * - If the classifier is a [KTypeParameter]:
 *     - the first upper bound whose classifier is a class (not an interface or an annotation class) is selected,
 *       otherwise the first upper bound is selected, and the JVM classifier of the selected type is calculated;
 *     - if the type parameter has no upper bounds, [Any] is selected.
 *
 * @throws KotlinReflectionInternalError if the classifier is neither a class nor a type parameter.
 */
fun KClassifier.jvmErasure(): KClass<*> = when (this) {
    is KClass<*> -> this
    is KTypeParameter ->
        upperBounds.firstOrNull { bound ->
            ((bound as KTypeImpl).type.constructor.declarationDescriptor as? ClassDescriptor)?.let {
                // Only a bound backed by a ClassDescriptor of a concrete or abstract class kind
                // qualifies. A bound such as another type parameter has no class descriptor and is
                // skipped here, but the first-bound fallback can still pick it. Every bound must
                // be a KTypeImpl, or the cast throws.
                it.kind != ClassKind.INTERFACE && it.kind != ClassKind.ANNOTATION_CLASS
            } ?: false
        }
            .let { it ?: upperBounds.firstOrNull() }
            ?.erasureOfType
            ?: Any::class

    else -> throw KotlinReflectionInternalError("Cannot calculate JVM erasure for type: $this")
}

/**
 * The JVM classifier of this type's classifier.
 *
 * @throws KotlinReflectionInternalError if the type has no classifier.
 */
@SinceKotlin("1.1")
val KType.erasureOfType: KClass<*>
    get() = (classifier ?: throw KotlinReflectionInternalError("Cannot calculate JVM erasure for type: $this")).jvmErasure()
