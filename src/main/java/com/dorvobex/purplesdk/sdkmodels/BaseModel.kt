package com.dorvobex.purplesdk.sdkmodels

import java.io.Serializable

/**
 * Common base of the models shown in lists. It declares no fields, so Room entities that extend
 * it get no extra columns.
 */
open class BaseModel : Serializable
