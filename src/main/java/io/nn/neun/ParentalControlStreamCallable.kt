package io.nn.neun

/** Another name of ParentalStreamCallable: sets parental_control on one category of a stream type. */
typealias ParentalControlStreamCallable = ParentalStreamCallable
