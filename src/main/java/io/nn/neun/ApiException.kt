/*
 * Three exception types for API error results, told apart by type in the catch blocks that handle
 * them.
 */
package io.nn.neun

/**
 * Errors that ApiEndpoints.parseApiError and parseApiErrorAlt make from an API error body.
 * ApiException and ApiMessageException carry the message to show; EmptyResult means the body
 * held nothing usable.
 */
class ApiException(message: String) : Exception(message)

class ApiMessageException(message: String) : Exception(message)

/**
 * It carries no message; only its type says the body was empty.
 */
class EmptyResult : Exception()
